/*
 * Binds rows for a media item list. A String item becomes the row's name, and the number, name and
 * duration views get the leanback playback text styles. Every bound row, string or not, shows the
 * placeholder view.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.R;
import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.RowPresenter;

public final class PlaceholderMediaItemPresenter extends AbstractMediaItemPresenter {

	private TextView itemNameView;

	public PlaceholderMediaItemPresenter(int themeResId) {
		super(themeResId);
		setHasMediaRowSeparator(true);
	}

	@Override
	protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
		return super.createRowViewHolder(parent);
	}

	@Override
	protected void onBindMediaDetails(AbstractMediaItemPresenter.ViewHolder vh, Object item) {
		// Items that are not strings keep whatever text and style the recycled holder already had;
		// only the placeholder visibility below applies to them.
		if (item instanceof String) {
			String card = (String) item;
			if (itemNameView == null)
				itemNameView = vh.getMediaItemNameView();
			vh.getMediaItemNameView().setText(card);
			Context context = vh.getMediaItemNumberView().getContext();
			vh.getMediaItemNumberView().setTextAppearance(context, R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
			vh.getMediaItemNameView().setTextAppearance(context, R.style.TextAppearance_Leanback_PlaybackMediaItemName);
			vh.getMediaItemDurationView().setTextAppearance(context, R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
		}
		// This runs outside the type check, so the placeholder shows for every item.
		vh.view.findViewById(de.zenrotec.dvbc.tv.player.R.id.placeHolderView).setVisibility(View.VISIBLE);
	}
}
