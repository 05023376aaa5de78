/*
 * Leanback media-item row presenter that shows MainBrowseFragment.query as a disabled name with
 * separators between rows, and reapplies the standard leanback number, name and duration text
 * appearances on each bind.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.R;
import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.RowPresenter;

public final class MediaItemPresenter extends AbstractMediaItemPresenter {

    public TextView nameView;

    /**
     * The int is handed to AbstractMediaItemPresenter as its theme resource id.
     */
    public MediaItemPresenter(int context) {
        super(context);
        setHasMediaRowSeparator(true);

    }



    @Override
    public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup viewGroup) {
        return super.createRowViewHolder(viewGroup);
    }

    @Override
    public final void onBindMediaDetails(ViewHolder viewHolder, Object o) {

        // nameView belongs to the presenter, so only the first bind copies the query in; later
        // binds leave the text as it was.
        if (nameView == null) {
            nameView = viewHolder.getMediaItemNameView();
            viewHolder.getMediaItemNameView().setText(MainBrowseFragment.query);
            viewHolder.getMediaItemNameView().setEnabled(false);
        }
        final Context context = viewHolder.getMediaItemNumberView().getContext();
        viewHolder.getMediaItemNumberView().setTextAppearance(context,
                R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
        viewHolder.getMediaItemNameView().setTextAppearance(context,
                R.style.TextAppearance_Leanback_PlaybackMediaItemName);
        viewHolder.getMediaItemDurationView().setTextAppearance(context,
                R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);

    }

}
