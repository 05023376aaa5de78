/*
 * Shows a section header with the title passed in at construction and ignores the bound item. The
 * background colour comes from the brand dark attribute, read through AppController when the
 * presenter is created.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.preference.R;
import androidx.leanback.widget.AbstractMediaListHeaderPresenter;

import app.epg2.AppController;

public final class SectionHeaderPresenter extends AbstractMediaListHeaderPresenter {

    public final String name;

    public SectionHeaderPresenter(final String title) {
        this.setBackgroundColor(AppController.getInstance().getColor2(R.attr.defaultBrandColorDark));
        this.name = title;
    }

    @Override
    public void onBindMediaListHeaderViewHolder(final ViewHolder vh, final Object item) {

        vh.getHeaderView().setText(this.name);
    }

}
