/*
 * Chooses a row presenter by a mode fixed at construction. Modes 0 to 2 return the presenter field
 * the caller sets, and other modes return a header presenter created on first use.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import de.zenrotec.dreamepg.MainFragmentTV;

public final class PlaybackPresenterSelector extends PresenterSelector {
	/**
	 * Must hold a Presenter before modes 0 to 2 are used, because those paths cast it;
	 * TvMainFragment sets it right after construction.
	 */
	Object presenter;
	private final int mode;
	private IconHeaderPresenter headerPresenter;

	public PlaybackPresenterSelector(int mode) {
		super();
		this.mode = mode;

	}

	public PlaybackPresenterSelector(MainFragmentTV mainFragment) {
		super();
		this.mode = 3;
		this.presenter = mainFragment;
	}

	/**
	 * Modes 0 to 2 always return the one shared presenter in the field. Any other mode, including
	 * 3, gets the same IconHeaderPresenter on every call.
	 */
	public Presenter getPresenter(Object item) {
		switch (mode) {
		case 0:
			return (Presenter) presenter;
		case 1:
			return (Presenter) presenter;
		case 2:
			return (Presenter) presenter;
		}

		if (headerPresenter == null) {
			headerPresenter = new IconHeaderPresenter();
		}
		return headerPresenter;
	}

	@Override
	public Presenter[] getPresenters() {
		switch (mode) {
		case 0:
			return new Presenter[] { (Presenter) presenter };
		case 1:
			return new Presenter[] { (Presenter) presenter };
		case 2:
			return new Presenter[] { (Presenter) presenter };
		}

		// Other modes report the base selector's list.
		return super.getPresenters();
	}

}
