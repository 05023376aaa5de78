/*
 * Presents MenuItem2 entries as fixed-size 250 by 176 channel cards with title, subtitle and icon.
 * onCreateViewHolder refreshes three static theme colors, which the static applyCardBackground
 * then uses. Other code can therefore recolor a card for selection without holding a presenter.
 * Unbinding clears both card images.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.preference.R;
import androidx.leanback.widget.Presenter;

import app.epg2.AppController;
import app.model2.MenuItem2;
import app.ui.TimerHelper;

import java.lang.ref.WeakReference;

public final class CardPresenter extends Presenter {

    public final int cardWidth = 250;
    public final int cardHeight = 176;
    /**
     * Normal and selected widths are equal, so a card does not widen when focused.
     */
    public final int selectedCardWidth = 250;
    public static int selectedBackgroundColor = 0;
    public static int backgroundColor = 0;
    public static int outerColor = 0;


    public final WeakReference activityRef;


    public CardPresenter(Activity activity) {
        activityRef = new WeakReference(activity);
        TimerHelper.getInstance().isLicensed();
    }

    /**
     * Picks the selected or normal card color and paints the info field and channel field with
     * outerColor. Here R is the leanback preference library's, so info_field is that library's id,
     * while the app's own ids carry their full package. Any exception, for example from a card
     * lacking one of those views, is swallowed and keeps the colors already set.
     */
    public static void applyCardBackground(ChannelCardView cv2, boolean selected) {
        try {
            cv2.setBackgroundColor(selected ? selectedBackgroundColor : backgroundColor);
            cv2.findViewById(R.id.info_field).setBackgroundColor(outerColor);
            cv2.findViewById(de.zenrotec.dvbc.tv.player.R.id.channelfieldlayout).setBackgroundColor(outerColor);

        }
        catch (Exception e){}
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ChannelCardView cardView = (ChannelCardView) viewHolder.view;

        cardView.setWidth(cardWidth);
        cardView.setWidthSelected(selectedCardWidth);
        cardView.setHeight(cardHeight);

        cardView.setMainImageDimensions(cardWidth, cardHeight);
        // Items other than MenuItem2 get only the size settings above and keep their previous text
        // and images.
        if (item instanceof MenuItem2) {
            cardView.setTitleText(((MenuItem2)item).name);
            cardView.setChannelText((""));
            cardView.setContentText((((MenuItem2)item).subtitle));
            cardView.setMainImage(((MenuItem2)item).icon);
            cardView.setProgressVisible(false);
            cardView.setSettingCardBottomStyle(true);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // These statics are rewritten on every view-holder creation, and applyCardBackground reads
        // whichever values were loaded last.
        backgroundColor = AppController.getInstanceWithContext((Context)activityRef.get()).getColor2(de.zenrotec.dvbc.tv.player.R.attr.cardview_background);
        selectedBackgroundColor = AppController.getInstanceWithContext((Context)activityRef.get()).getColor2(de.zenrotec.dvbc.tv.player.R.attr.cardview_selected_background);
        outerColor = AppController.getInstanceWithContext((Context)activityRef.get()).getColor2(de.zenrotec.dvbc.tv.player.R.attr.cardview_outer);

        try {
            parent.getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.card_default_image);
        } catch (Exception e) {
            ((Activity)activityRef.get()).getResources().getDrawable(de.zenrotec.dvbc.tv.player.R.drawable.card_default_image);
        }


        // A new card starts unselected; the casts to ChannelCardView in bind and unbind depend on
        // this view type.
        SelectionAwareRowView sarv = new SelectionAwareRowView((Context)activityRef.get());
        sarv.setFocusable(true);
        sarv.setFocusableInTouchMode(true);

        applyCardBackground(sarv, false);

        return new ViewHolder(sarv);
    }


    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ChannelCardView cardView = (ChannelCardView) viewHolder.view;
        // Remove references to images so that the garbage collector can free up memory.
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }
}
