/*
 * Host fragment of the timer list screen: it inflates fragment_timer_view and leaves reloading and
 * selection to the inherited listHelper.
 */
package app.timers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.imports.DreamFragment;
import app.model2.EpgEvent2;

import de.zenrotec.dvbc.tv.player.R;

/** The timer screen: tabs of finished, pending, auto and disabled timers (TimerPagerAdapter). */
public final class TimerFragment extends DreamFragment {

	public View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_timer_view, container, false);
		return rootView;
	}

	@Override
	public void refreshContent() {
		if (listHelper != null) {
			// Nothing is reloaded until listHelper has been set up.
			listHelper.reloadData(false, true);
		}
	}

	@Override
	public EpgEvent2 getTimerEvent() {
		// Gives null when the helper or its list holder is missing.
		return listHelper != null && listHelper.getListHolder() != null ? listHelper.getListHolder().getSelectedEvent() : null;
	}

	@Override
	public View getRefreshContainer() {
		return rootView;
	}

	@Override
	public void updateView() {
	}
}
