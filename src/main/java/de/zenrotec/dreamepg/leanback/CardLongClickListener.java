/*
 * Ties a long press on a card to deferred handling of that card's EPG event through the app
 * controller, using the presenter's activity as context.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.View;

import app.epg2.AppController;
import app.model2.EpgEvent2;

public final class CardLongClickListener implements View.OnLongClickListener {

	public final CardPresenter2 presenter;
	public final EpgEvent2 item;

	public CardLongClickListener(final CardPresenter2 presenter, final EpgEvent2 item) {
		this.presenter = presenter;
		this.item = item;
	}

	@Override
	public boolean onLongClick(final View v) {
		AppController.getInstanceWithContext(this.presenter.activity).runDeferred(this.item, "CARD_VIEW_LONG_CLICK");
		// Returning true marks the long press as consumed.
		return true;
	}

}
