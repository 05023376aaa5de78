/*
 * Header presenter that shows one fixed string, given at construction, as the header text of every
 * row it binds. It uses the dark brand colour as the background and ignores the bound item.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.preference.R;
import androidx.leanback.widget.AbstractMediaListHeaderPresenter;

import app.epg2.AppController;

public final class LetterHeaderPresenter extends AbstractMediaListHeaderPresenter
{
	public final String letter;

	public LetterHeaderPresenter(String str)
	{
		setBackgroundColor(AppController.getInstance().getColor2(R.attr.defaultBrandColorDark));
		this.letter = str;
	}

	@Override // androidx.leanback.widget.AbstractMediaListHeaderPresenter
	public final void onBindMediaListHeaderViewHolder(AbstractMediaListHeaderPresenter.ViewHolder viewHolder, Object obj)
	{
		viewHolder.getHeaderView().setText(this.letter);
	}
}
