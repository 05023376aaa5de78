/*
 * Binds timer rows. Each ServiceActions item shows its service title, followed by " - " and the
 * description when one exists, in the leanback playback text styles.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.R;
import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.RowPresenter;

import app.model2.ServiceActions;

public final class TimerItemPresenter extends AbstractMediaItemPresenter{

	public TextView nameView;

	public TimerItemPresenter(final int mode){
    	super(mode);
    	this.setHasMediaRowSeparator(true);
    }

    @Override
    public RowPresenter.ViewHolder createRowViewHolder(final ViewGroup parent) {

    	final RowPresenter.ViewHolder holder = super.createRowViewHolder(parent);

    	return holder;

	}

	@Override
	public void onBindMediaDetails(final AbstractMediaItemPresenter.ViewHolder vh, final Object item) {

		// Items of any other type are skipped, so the reused view keeps whatever text it held
		// before.
		if (!(item instanceof ServiceActions))
			return;

		final ServiceActions ii = (ServiceActions)item;

		// Captured from the first row bound and never replaced afterwards.
		if (this.nameView == null)
		{			
			this.nameView = vh.getMediaItemNameView();
		}
		String epgTitle = "";
		// A description that is null, empty or only whitespace leaves the bare title; title "Film"
		// with description "Part 2" gives "Film - Part 2".
		if (ii.service.getDescription(false) != null && ii.service.getDescription(false).trim().length() > 0)
			epgTitle = ii.service.getTitle() + " - " + ii.service.getDescription(false);
		else
			epgTitle = ii.service.getTitle();

		vh.getMediaItemNameView().setText(epgTitle);

		final Context context = vh.getMediaItemNumberView().getContext();

		// Applied on every bind so that reused rows get the default styles back.
		vh.getMediaItemNumberView().setTextAppearance(context, R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
		vh.getMediaItemNameView().setTextAppearance(context, R.style.TextAppearance_Leanback_PlaybackMediaItemName);
		vh.getMediaItemDurationView().setTextAppearance(context, R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
	}

}
