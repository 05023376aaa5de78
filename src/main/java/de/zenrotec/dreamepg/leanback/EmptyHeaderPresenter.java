/*
 * Header presenter for rows that need a header with no title. It sets the dark brand colour as the
 * background once, at construction, and binds empty text whatever the item is.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.preference.R;
import androidx.leanback.widget.AbstractMediaListHeaderPresenter;

import app.epg2.AppController;

public final class EmptyHeaderPresenter extends AbstractMediaListHeaderPresenter
{
	public EmptyHeaderPresenter()
	{
		setBackgroundColor(AppController.getInstance().getColor2(R.attr.defaultBrandColorDark));
	}

	@Override // androidx.leanback.widget.AbstractMediaListHeaderPresenter
	public final void onBindMediaListHeaderViewHolder(AbstractMediaListHeaderPresenter.ViewHolder viewHolder, Object obj)
	{
		viewHolder.getHeaderView().setText("");
	}
}
