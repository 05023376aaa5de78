/*
 * Binds String items into leanback media item rows. The string becomes the item name, and the
 * number, name and duration views get the playback text styles.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.R;
import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.RowPresenter;

public final class StringMediaItemPresenter extends AbstractMediaItemPresenter {

	private TextView itemNameView;

	public StringMediaItemPresenter(int themeResId) {
		super(themeResId);
		// Each row gets a separator line under it.
		setHasMediaRowSeparator(true);
	}

	@Override
	protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
		return super.createRowViewHolder(parent);
	}

	@Override
	protected void onBindMediaDetails(AbstractMediaItemPresenter.ViewHolder vh, Object item) {

		// Only strings are bound; for any other item the recycled views keep their previous text
		// and style.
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
	}
}
