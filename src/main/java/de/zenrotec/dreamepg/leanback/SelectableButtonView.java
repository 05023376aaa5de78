/*
 * Button view whose look changes with selection. setSelected puts the selected or transparent chip
 * drawable behind the title, repaints the back view and outer background, then lets FrameLayout
 * record the state. It reaches the activity and the shared background color through its
 * ButtonPresenter.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import app.epg2.AppController;

import de.zenrotec.dvbc.tv.player.R;

public final class SelectableButtonView extends ButtonView {
    public final ButtonPresenter presenter;

    public SelectableButtonView(ButtonPresenter presenter, Context context) {
        super(context);
        this.presenter = presenter;
    }

    @Override
    public void setSelected(boolean selected) {
        Drawable d = selected ?
                ResourcesCompat.getDrawable(((Activity) presenter.activityRef.get()).getResources(), R.drawable.chiptv_selected, ((Activity) presenter.activityRef.get()).getTheme()) :
                ResourcesCompat.getDrawable(((Activity) presenter.activityRef.get()).getResources(), R.drawable.chiptv_trans, ((Activity) presenter.activityRef.get()).getTheme());

        int bgColor = AppController.getInstanceWithContext((Context) presenter.activityRef.get()).getColor2(R.attr.main_background);
        // mainBackgroundColor is the static that ButtonPresenter.onCreateViewHolder last loaded,
        // so that method must have run before any selection change.
        this.setBackgroundColor(presenter.mainBackgroundColor);
        findViewById(androidx.media.R.id.title).setBackground(d);
        findViewById(R.id.back).setBackgroundColor(bgColor);

        super.setSelected(selected);
    }
}
