/*
 * Configures the leanback media-item row that heads a channel list with the current bouquet. On
 * bind it labels the row once with a localized prefix plus ChannelListFragment.bouquetRef, hides
 * the progress bars and picon area, and indents the background and progress row. It then reapplies
 * the standard leanback text styles. The prefix is built once in the constructor, and the cached
 * name view is shared by every view holder this presenter binds.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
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

public final class BouquetMediaItemPresenter extends AbstractMediaItemPresenter {

    public final String bouquetLabelPrefix;
    public TextView nameView;


    public BouquetMediaItemPresenter(Activity activity, int style) {
        super(style);
        setHasMediaRowSeparator(true);
        // The prefix gets ": " appended, so a string "Bouquet" and a reference "Favourites" give
        // the label "Bouquet: Favourites".
        bouquetLabelPrefix = activity.getString(R.string.menubq) + ": ";

    }



    @Override
    public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup viewGroup) {
        return super.createRowViewHolder(viewGroup);
    }

    @Override
    public final void onBindMediaDetails(ViewHolder viewHolder, Object o) {

        // Because nameView lives on the presenter rather than on the holder, only the first bind
        // sets and disables the label; later binds leave that text alone.
        if (nameView == null) {
            nameView = viewHolder.getMediaItemNameView();
            viewHolder.getMediaItemNameView().setText(bouquetLabelPrefix + ChannelListFragment.bouquetRef);
            viewHolder.getMediaItemNameView().setEnabled(false);
        }
        ProgressBar progressBar = (ProgressBar)viewHolder.view.findViewById(R.id.progressBarEvent);
        progressBar.setVisibility(View.GONE);
        viewHolder.view.findViewById(R.id.mediaItemRowProgress).setVisibility(View.GONE);
        viewHolder.view.findViewById(R.id.layoutPicon).setVisibility(View.GONE);
        viewHolder.view.findViewById(R.id.progressBarEventSmall).setVisibility(View.GONE);

        // Both layout params are cast to LinearLayout.LayoutParams, so these views must sit inside
        // LinearLayouts; each start margin becomes 120 + 12 = 132 dp converted to pixels.
        FrameLayout frameLayout = (FrameLayout)viewHolder.view.findViewById(androidx.leanback.R.id.background);
        ((LinearLayout.LayoutParams)frameLayout.getLayoutParams()).setMarginStart(AppController.dpToPx(120 + 12));

        LinearLayout linearLayout = (LinearLayout)viewHolder.view.findViewById(R.id.mediaItemRowProgress);
        ((LinearLayout.LayoutParams)linearLayout.getLayoutParams()).setMarginStart(AppController.dpToPx(120 + 12));

        final Context context = viewHolder.getMediaItemNumberView().getContext();
        viewHolder.getMediaItemNumberView().setTextAppearance(context,
                androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
        viewHolder.getMediaItemNameView().setTextAppearance(context,
                androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemName);
        viewHolder.getMediaItemDurationView().setTextAppearance(context,
                androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);

    }

}
