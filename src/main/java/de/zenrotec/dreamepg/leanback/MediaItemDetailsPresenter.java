/*
 * Media-item row presenter with a row separator whose bind step reshapes each row. It hides the
 * event progress bars, the row progress and the picon layout, and shows the placeholder view. It
 * moves the background and the progress row 132 dp from the start, and applies leanback's playback
 * text appearances to the number, name and duration views.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.RowPresenter;

import app.epg2.AppController;
import de.zenrotec.dvbc.tv.player.R;

public final class MediaItemDetailsPresenter extends AbstractMediaItemPresenter
{
    public final String prefix;

    public TextView nameView;

    public MediaItemDetailsPresenter(final int imageSize) {
        super(imageSize);

        this.setHasMediaRowSeparator(true);
        this.prefix = "";
    }

    @Override
    public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        return super.createRowViewHolder(parent);
    }

    @Override
    public final void onBindMediaDetails(final AbstractMediaItemPresenter.ViewHolder viewHolder, final Object item) {

        // nameView belongs to the presenter, not the holder, so only the first row ever bound gets
        // the current channel title, after the empty prefix, and a disabled name view; later binds
        // skip this block. ChannelEpgFragment.currentChannel must be set before that first bind.
        if (nameView == null) {
            nameView = viewHolder.getMediaItemNameView();
            viewHolder.getMediaItemNameView().setText(this.prefix + ChannelEpgFragment.currentChannel.getTitle());
            viewHolder.getMediaItemNameView().setEnabled(false);
        }

        ((ProgressBar)viewHolder.view.findViewById(R.id.progressBarEvent)).setVisibility(View.GONE);

        viewHolder.view.findViewById(R.id.mediaItemRowProgress).setVisibility(View.GONE);
        viewHolder.view.findViewById(R.id.layoutPicon).setVisibility(View.GONE);
        viewHolder.view.findViewById(R.id.progressBarEventSmall).setVisibility(View.GONE);


        FrameLayout begin = viewHolder.view.findViewById(androidx.leanback.R.id.background);
        // The margin is changed on the existing params object without setLayoutParams, so it
        // applies when the row is next laid out.
        LinearLayout.LayoutParams corrnerRL = (LinearLayout.LayoutParams) begin.getLayoutParams();
        corrnerRL.setMarginStart(AppController.dpToPx(132));

        LinearLayout begin2 = viewHolder.view.findViewById(R.id.mediaItemRowProgress);
        LinearLayout.LayoutParams corrnerRL2 = (LinearLayout.LayoutParams) begin2.getLayoutParams();
        corrnerRL2.setMarginStart(AppController.dpToPx(132));
        final Context context = viewHolder.getMediaItemNumberView().getContext();

        viewHolder.getMediaItemNumberView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
        viewHolder.getMediaItemNameView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemName);
        viewHolder.getMediaItemDurationView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
        viewHolder.view.findViewById(R.id.placeHolderView).setVisibility(View.VISIBLE);

    }
}
