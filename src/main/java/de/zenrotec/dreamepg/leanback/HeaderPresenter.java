/*
 * Media-list header presenter that shows a title with a live clock. The constructor sets the dark
 * brand color background from the leanback preference R, and each bind restarts the shared static
 * clockTimer.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.View;

import androidx.leanback.preference.R;
import androidx.leanback.widget.AbstractMediaListHeaderPresenter;

import java.util.Timer;

import app.epg2.AppController;

public final class HeaderPresenter extends AbstractMediaListHeaderPresenter {

    public static Timer clockTimer;

    public final String title;

    public HeaderPresenter(String title) {
        setBackgroundColor(AppController.getInstance().getColor2(R.attr.defaultBrandColorDark));
        this.title = title;
    }

    @Override
    public final void onBindMediaListHeaderViewHolder(ViewHolder viewHolder, Object o) {
        viewHolder.getHeaderView().setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);

        // Cancelling the old timer first keeps a single clock running across rebinds.
        if (clockTimer != null)
            clockTimer.cancel();

        clockTimer = new Timer();

        HeaderClockTask hct = new HeaderClockTask(this, viewHolder);
        // The first tick runs at once, then every 60000 ms.
        clockTimer.schedule(hct, 0, 1000 * 60);


    }
}
