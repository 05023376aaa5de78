/*
 * Presents MenuItem2 entries as focusable SelectableButtonView buttons showing the item name.
 * onCreateViewHolder reads the theme's main background color into the static mainBackgroundColor.
 * onBindViewHolder and SelectableButtonView.setSelected both read that value later, so every
 * button takes the color loaded by the most recently created holder.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.Presenter;

import app.epg2.AppController;
import app.model2.MenuItem2;

import de.zenrotec.dvbc.tv.player.R;

import java.lang.ref.WeakReference;

public final class ButtonPresenter extends Presenter {


    /**
     * Held weakly; every use calls get() and casts the result to Activity or Context, so the
     * activity must still be alive while views are created or selected.
     */
    public final WeakReference activityRef;
    public static int mainBackgroundColor = 0;


    public ButtonPresenter(Activity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        ButtonView btnv = (ButtonView) viewHolder.view;

        // Items of any other type leave the recycled view's text and color unchanged.
        if (item instanceof MenuItem2) {
            String title = ((MenuItem2)item).name;

            TextView titleView = btnv.titleView;
            if (titleView != null) {
                titleView.setText(title);
                btnv.setBackgroundColor(mainBackgroundColor);
            }

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        mainBackgroundColor = AppController.getInstanceWithContext((Context)activityRef.get()).getColor2(R.attr.main_background);
        SelectableButtonView btnv2 = new SelectableButtonView(this, (Context)activityRef.get());
        btnv2.setFocusable(true);
        btnv2.setFocusableInTouchMode(true);

        // A fresh button starts with the unselected look: the transparent chip drawable behind the
        // title and the main background color on the back view, matching what setSelected(false)
        // applies.
        Drawable d = ResourcesCompat.getDrawable(((Activity)activityRef.get()).getResources(), R.drawable.chiptv_trans, ((Activity)activityRef.get()).getTheme());
        int bgColor = AppController.getInstanceWithContext((Context)activityRef.get()).getColor2(R.attr.main_background);
        btnv2.setBackgroundColor(mainBackgroundColor);
        btnv2.findViewById(androidx.media.R.id.title).setBackground(d);
        btnv2.findViewById(R.id.back).setBackgroundColor(bgColor);

        return new ViewHolder(btnv2);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
