/*
 * Draws a list header whose title is fixed at construction. The bound item is ignored, and the
 * background uses the brand dark colour looked up through AppController.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.preference.R;
import androidx.leanback.widget.AbstractMediaListHeaderPresenter;

import app.epg2.AppController;

public final class GroupHeaderPresenter extends AbstractMediaListHeaderPresenter{

	public final String name;

	public GroupHeaderPresenter(final String title){
		this.setBackgroundColor(AppController.getInstance().getColor2(R.attr.defaultBrandColorDark));
		this.name = title;
	}

	@Override
	public void onBindMediaListHeaderViewHolder(final ViewHolder vh, final Object item) {

		vh.getHeaderView().setText(this.name);
	}

}
