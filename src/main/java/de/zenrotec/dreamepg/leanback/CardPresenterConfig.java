/*
 * Chooses between two presenters for leanback items by a mode fixed at construction. Only mode 1
 * looks at the item: hidden channels go to the secondary presenter and all others to the default
 * one.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import app.model2.ChannelInfo;

public final class CardPresenterConfig extends PresenterSelector
{
	/**
	 * Both presenters must be assigned before the selector is used; getPresenters returns them as
	 * they are.
	 */
	public Presenter defaultPresenter;
	public Presenter secondaryPresenter;
	public final int type;

	public CardPresenterConfig(int type)
	{
		this.type = type;	
	}

	@Override
	public final Presenter[] getPresenters()
	{
		// Every mode returns the same pair, so view holders for both presenters can be created
		// whatever the mode.
		switch (this.type)
		{
			case 0:
				return new Presenter[]
					{ defaultPresenter, secondaryPresenter };
			case 1:
				return new Presenter[]
					{ defaultPresenter, secondaryPresenter };
			case 2:
				return new Presenter[]
					{ defaultPresenter, secondaryPresenter };
			default:
				return new Presenter[]
					{ defaultPresenter, secondaryPresenter };
		}
	}

	@Override
	public final Presenter getPresenter(Object item)
	{
		switch (this.type)
		{
			case 0:
				return defaultPresenter;
			case 1:
				// In mode 1 each item must be a ChannelInfo, or this cast throws
				// ClassCastException.
				ChannelInfo card = (ChannelInfo) item;
				if (card.hidden)
				{
					return secondaryPresenter;
				} else
				{
					return defaultPresenter;
				}
			case 2:
				return defaultPresenter;
			default:
				return defaultPresenter;
		}
	}
}
