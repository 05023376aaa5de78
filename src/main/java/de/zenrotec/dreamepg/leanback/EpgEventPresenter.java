/*
 * Binds ChannelInfo rows of the channel list: title text, optional progress bars, detail and
 * next-event lines, a picon or name label, three toggle actions and text colour. Every display
 * switch is read from the static ChannelListFragment.instance and ChannelListFragment.editMode at
 * bind time. The fragment must therefore exist before any row binds, and a rebind picks up changed
 * settings. Because leanback reuses row views, each branch sets visibility, padding and margins
 * both ways rather than relying on layout defaults.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.media.g_2;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.RowPresenter;

import app.database.DatabaseHelper;
import app.epg2.AppController;
import app.model2.ChannelInfo;

import de.zenrotec.dvbc.tv.player.R;

public final class EpgEventPresenter extends AbstractMediaItemPresenter {
    /**
     * Holds the name view of the first bound row whose type is 1; it is never cleared.
     */
    public TextView nameView;

    public EpgEventPresenter(final int mode){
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
        // Any item that is not a ChannelInfo fails this cast.
        final ChannelInfo ii = (ChannelInfo) item;
        if (ii.type == 1 && this.nameView == null) {
            this.nameView = vh.getMediaItemNameView();
        }
        // Despite the names, these hold colour values rather than resource ids; they are used for
        // the highlight at the end.
        final int yellowId = vh.view.getContext().getResources().getColor(R.color.yellow);
        final int grayId = vh.view.getContext().getResources().getColor(R.color.gray_viewpager_light);
        String epgTitle = ii.name;
        // With a description and outside edit mode, only the description is shown when channel
        // names are hidden; otherwise it is appended to the g_2.r result built from the name and "
        // - ". Without a description, hidden names give the no-details text and shown names keep
        // the bare name.
        if (ii.description != null && ii.description.length() > 0 && !ChannelListFragment.editMode) {
            if (!ChannelListFragment.instance.showChannelName) {
                epgTitle = ii.description;
            } else {
                epgTitle = g_2.r(epgTitle, " - ").append(ii.description).toString();
            }
        } else {
            if (!ChannelListFragment.instance.showChannelName) {
                epgTitle = ChannelListFragment.instance.noDetailsText;
            }
        }
        // Prefixes the type and two spaces, so type 7 with title "News" gives "7  News".
        if (ChannelListFragment.instance.showNumbers) {
            epgTitle = ii.type + "  " + epgTitle;
        }
        vh.getMediaItemNameView().setText(epgTitle);
        vh.getMediaItemDurationView().setText(ii.logo);
        if (!ChannelListFragment.editMode) {
            // Hides the selector outside edit mode; this method never makes it visible again.
            vh.view.findViewById(androidx.leanback.preference.R.id.mediaRowSelector).setAlpha(0f);
        }

        long progressMax = 0;
        long progressCurrent = 0;
        int minutesLeft = 0;

        // Progress, detail and next lines appear only when the list is not hybrid TV and not in
        // edit mode; otherwise the row progress area and the compact bar are hidden.
        if (!ChannelListFragment.instance.hybridTv && !ChannelListFragment.editMode) {
            vh.view.findViewById(R.id.mediaItemRowProgress).setVisibility(View.VISIBLE);

            // With no end date, or with a playable item, progressMax stays 0, and that later hides
            // both progress bars.
            if (ii.endDate == null || ii.isPlayable) {
                progressMax = 0;
                progressCurrent = 0;
            } else {
                // Both values are millisecond differences, cast to int for the ProgressBar. For a
                // one-hour event with progressCurrent 1,800,000, minutesLeft = 1,800,000 / 1000 /
                // 60 = 30. A negative result is clamped to 0.
                progressMax = ii.endDate.getTime() - ii.startDate.getTime();
                progressCurrent = g_2.c() - ii.startDate.getTime();
                minutesLeft = (int) ((progressMax - progressCurrent) / 1000 / 60);
                if (minutesLeft < 0)
                    minutesLeft = 0;

            }

            // The compact bar is used only when progress is the sole extra, meaning neither
            // details nor the next line is shown. Otherwise the full bar inside the row progress
            // area receives the values and the compact bar is hidden.
            if (ChannelListFragment.instance.showProgress && !ChannelListFragment.instance.showDetails && !ChannelListFragment.instance.showNext && progressMax != 0) {
                ((ProgressBar) vh.view.findViewById(R.id.progressBarEventSmall)).setMax((int) progressMax);
                ((ProgressBar) vh.view.findViewById(R.id.progressBarEventSmall)).setProgress((int) progressCurrent);
                vh.view.findViewById(R.id.progressBarEventSmall).setVisibility(View.VISIBLE);
            } else {
                if (progressMax != 0) {
                    ((ProgressBar) vh.view.findViewById(R.id.progressBarEvent)).setMax((int) progressMax);
                    ((ProgressBar) vh.view.findViewById(R.id.progressBarEvent)).setProgress((int) progressCurrent);
                }
                vh.view.findViewById(R.id.progressBarEventSmall).setVisibility(View.GONE);
            }

            // With no detail or next line, the progress area collapses and the background grows to
            // 48dp; otherwise the background is 32dp and the progress area stays visible.
            if (!ChannelListFragment.instance.showDetails && !ChannelListFragment.instance.showNext) {
                vh.view.findViewById(R.id.mediaItemRowProgress).setVisibility(View.GONE);
                ((LinearLayout.LayoutParams) ((FrameLayout) vh.view.findViewById(androidx.leanback.R.id.background)).getLayoutParams()).height = AppController.dpToPx(48);
            } else {
                ((LinearLayout.LayoutParams) ((FrameLayout) vh.view.findViewById(androidx.leanback.R.id.background)).getLayoutParams()).height = AppController.dpToPx(32);
                if (ChannelListFragment.instance.showDetails) {
                    String textBelow = ii.getDisplayName();
                    // Falls back to the no-details text when getDisplayName returns an empty
                    // string.
                    if (textBelow.length() == 0)
                        textBelow = ChannelListFragment.instance.noDetailsText;
                    ((TextView) vh.view.findViewById(R.id.mediaItemNameDetails)).setText(textBelow);
                    ((LinearLayout.LayoutParams) vh.view.findViewById(R.id.mediaItemNameDetails).getLayoutParams()).setMarginStart(0);
                    // Right padding is 90 for transparent picons and 30 otherwise; bottom padding
                    // is 0 when a progress bar or the next line follows, else 15.
                    vh.view.findViewById(R.id.mediaItemNameDetails).setPadding(10, 0, ChannelListFragment.instance.piconTransparent ? 90 : 30, ChannelListFragment.instance.showProgress && progressMax != 0 || ChannelListFragment.instance.showNext ? 0 : 15);
                    ((TextView) vh.view.findViewById(R.id.mediaItemNameDetails)).setVisibility(View.VISIBLE);
                } else
                    ((TextView) vh.view.findViewById(R.id.mediaItemNameDetails)).setVisibility(View.GONE);
                if (ChannelListFragment.instance.showNext) {
                    String textBelow = ChannelListFragment.instance.nextLabel + " ";
                    // Builds the label, then the formatted end time and "(+minutesLeft): " only
                    // for non-playable items with an end date, then ii.url. When url is null, the
                    // no-details text is used instead.
                    if (ii.endDate != null && !ii.isPlayable) {
                        String time = DatabaseHelper.getDateFormat().format(ii.endDate);
                        textBelow += time + " (+" + minutesLeft + "): ";
                    }
                    textBelow += ii.url == null ? ChannelListFragment.instance.noDetailsText : ii.url;

                    ((TextView) vh.view.findViewById(R.id.mediaItemNameAfter)).setText(textBelow);
                    ((LinearLayout.LayoutParams) vh.view.findViewById(R.id.mediaItemNameAfter).getLayoutParams()).setMarginStart(0);
                    // Bottom padding is 0 only when the progress bar will be shown below this
                    // line.
                    vh.view.findViewById(R.id.mediaItemNameAfter).setPadding(10, 0, ChannelListFragment.instance.piconTransparent ? 90 : 30, ChannelListFragment.instance.showProgress && progressMax != 0 ? 0 : 15);
                    ((TextView) vh.view.findViewById(R.id.mediaItemNameAfter)).setVisibility(View.VISIBLE);
                } else
                    ((TextView) vh.view.findViewById(R.id.mediaItemNameAfter)).setVisibility(View.GONE);


                if (ChannelListFragment.instance.showProgress && progressMax != 0) {
                    ((LinearLayout.LayoutParams) vh.view.findViewById(R.id.progressBarEvent).getLayoutParams()).setMarginStart(0);
                    vh.view.findViewById(R.id.progressBarEvent).setPadding(10, 0, ChannelListFragment.instance.piconTransparent ? 90 : 30, 0);
                }

                ((LinearLayout.LayoutParams) ((LinearLayout) vh.view.findViewById(R.id.mediaItemRowProgress)).getLayoutParams()).setMarginStart(0);

                // Shown only when the progress setting is on and the duration is nonzero.
                vh.view.findViewById(R.id.progressBarEvent).setVisibility(ChannelListFragment.instance.showProgress && progressMax != 0 ? View.VISIBLE : View.GONE);
                vh.view.findViewById(R.id.mediaItemRowProgress).setVisibility(View.VISIBLE);
            }
        } else {
            vh.view.findViewById(R.id.mediaItemRowProgress).setVisibility(View.GONE);
            vh.view.findViewById(R.id.progressBarEventSmall).setVisibility(View.GONE);
        }

        // With picons, the margins and paddings are zeroed and the picon area is shown. Without
        // them, the picon area is hidden, the background and progress area are shifted by 132dp,
        // and the progress area is padded by 32dp less 10px.
        if (ChannelListFragment.instance.showPicons) {
            ((LinearLayout.LayoutParams) ((FrameLayout) vh.view.findViewById(androidx.leanback.R.id.background)).getLayoutParams()).setMarginStart(0);
            ((LinearLayout.LayoutParams) ((LinearLayout) vh.view.findViewById(R.id.mediaItemRowProgress)).getLayoutParams()).setMarginStart(0);
            vh.view.findViewById(R.id.mediaItemRowProgress).setPadding(0, 0, 0, 0);
            vh.view.findViewById(androidx.leanback.preference.R.id.mediaItemDetails).setPadding(0, 0, 0, 0);
            vh.view.findViewById(androidx.leanback.preference.R.id.mediaItemName).setPadding(10, 0, 0, 0);
            AppController inst = AppController.getInstanceWithContext(ChannelListFragment.instance.getHostActivity());
            // A null bitmap means there is no picon for ii.firstName. The channel name is then
            // shown as text, and the old bitmap is cleared from the reused view.
            Bitmap piconBmp = inst.getPiconBitmap(ii.firstName, false, false);
            if (piconBmp != null) {
                ((ImageView) vh.view.findViewById(R.id.imagePicon)).setImageBitmap(piconBmp);
                vh.view.findViewById(R.id.layoutPicon).setVisibility(View.VISIBLE);
                vh.view.findViewById(R.id.imagePicon).setVisibility(View.VISIBLE);
                vh.view.findViewById(R.id.piconText).setVisibility(View.GONE);
            } else {
                // No picon, show text
                ((TextView) vh.view.findViewById(R.id.piconText)).setText(ii.name);
                ((ImageView) vh.view.findViewById(R.id.imagePicon)).setImageBitmap(null);
                vh.view.findViewById(R.id.layoutPicon).setVisibility(View.VISIBLE);
                vh.view.findViewById(R.id.imagePicon).setVisibility(View.GONE);
                vh.view.findViewById(R.id.piconText).setVisibility(View.VISIBLE);
            }
        } else {
            vh.view.findViewById(R.id.layoutPicon).setVisibility(View.GONE);
            vh.view.findViewById(androidx.leanback.preference.R.id.mediaItemName).setPadding(0, 0, 0, 0);
            vh.view.findViewById(R.id.mediaItemRowProgress).setPadding(AppController.dpToPx(32) - 10, 0, 0, 0);
            ((LinearLayout.LayoutParams) ((FrameLayout) vh.view.findViewById(androidx.leanback.R.id.background)).getLayoutParams()).setMarginStart(AppController.dpToPx(132));
            ((LinearLayout.LayoutParams) ((LinearLayout) vh.view.findViewById(R.id.mediaItemRowProgress)).getLayoutParams()).setMarginStart(AppController.dpToPx(132));

        }

        // Rows with more than one action get three toggles. Action 0 uses index 0 for favourites
        // and 1 otherwise; action 1 uses index 1 when type is 1; action 2 uses index 1 when type
        // equals index. notifyActionChanged redraws each action after its index is set.
        if (vh.getMediaItemRowActions().length > 1) {
            if (ii.isFavorite) {
                vh.getMediaItemRowActions()[0].setIndex(0);
            }
            else {
                vh.getMediaItemRowActions()[0].setIndex(1);
            }
            vh.notifyActionChanged(vh.getMediaItemRowActions()[0]);
            if (ii.type == 1) {
                vh.getMediaItemRowActions()[1].setIndex(1);
            }
            else {
                vh.getMediaItemRowActions()[1].setIndex(0);
            }
            vh.notifyActionChanged(vh.getMediaItemRowActions()[1]);
            if (ii.type == ii.index) {
                vh.getMediaItemRowActions()[2].setIndex(1);
            }
            else {
                vh.getMediaItemRowActions()[2].setIndex(0);
            }
            vh.notifyActionChanged(vh.getMediaItemRowActions()[2]);


        }

        // Hidden items are coloured yellow unless edit mode is on or highlighting is switched off.
        // Unlocked items are gray, and locked items get the leanback text appearances reapplied.
        if (ii.hidden && !ChannelListFragment.editMode && !ChannelListFragment.noHighlight) {

            vh.getMediaItemNumberView().setTextColor(yellowId);
            vh.getMediaItemNameView().setTextColor(yellowId);
            vh.getMediaItemDurationView().setTextColor(yellowId);

        } else {
            if (!ii.locked) {

                vh.getMediaItemNumberView().setTextColor(grayId);
                vh.getMediaItemNameView().setTextColor(grayId);
                vh.getMediaItemDurationView().setTextColor(grayId);

            } else {

                final Context context = vh.getMediaItemNumberView().getContext();

                vh.getMediaItemNumberView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);

                vh.getMediaItemNameView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemName);
                vh.getMediaItemDurationView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
            }
        }
    }
}
