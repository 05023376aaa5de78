/*
 * Renders bouquet rows in a leanback media list, using the library's default row view holder. The
 * constructor turns on row separators, and each bind applies the leanback playback text styles to
 * the number, name and duration views. Because the styles are reapplied on every bind, reused rows
 * go back to the default look. The bound item itself is never read.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.RowPresenter;

import de.zenrotec.dvbc.tv.player.R;

public final class BouquetItemPresenter extends AbstractMediaItemPresenter {

    /**
     * Set from the first row bound and kept for the presenter's lifetime; later binds leave it
     * unchanged.
     */
    public TextView nameView;

    public BouquetItemPresenter(final Activity activity, final int mode){
        super(mode);
        this.setHasMediaRowSeparator(true);
        activity.getString(R.string.edit_bq);
    }

    @Override
    public RowPresenter.ViewHolder createRowViewHolder(final ViewGroup parent) {

        final RowPresenter.ViewHolder holder = super.createRowViewHolder(parent);

        return holder;

    }

    @Override
    public void onBindMediaDetails(final AbstractMediaItemPresenter.ViewHolder vh, final Object item) {

        // Runs once per presenter, so only the name view of the first row bound is disabled.
        if (this.nameView == null) {

            this.nameView = vh.getMediaItemNameView();
            vh.getMediaItemNameView().setEnabled(false);
        }

        final Context context = vh.getMediaItemNumberView().getContext();

        vh.getMediaItemNumberView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);

        vh.getMediaItemNameView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemName);
        vh.getMediaItemDurationView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
    }
}
