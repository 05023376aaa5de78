/*
 * Draws a media list header that shows one fixed text, whatever item is bound, on the theme's dark
 * brand color.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.preference.R;
import androidx.leanback.widget.AbstractMediaListHeaderPresenter;

import app.epg2.AppController;

public final class HeaderTextPresenter extends AbstractMediaListHeaderPresenter {

	private final String headerText;

	public HeaderTextPresenter(String headerText) {
		setBackgroundColor(AppController.getInstance().getColor2(R.attr.defaultBrandColorDark));

		this.headerText = headerText;

	}

	@Override
	protected void onBindMediaListHeaderViewHolder(AbstractMediaListHeaderPresenter.ViewHolder vh, Object item) {
		// The item is ignored, so every header bound here shows the same caption.
		vh.getHeaderView().setText(headerText);
	}

}
