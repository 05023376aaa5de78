/*
 * Handles the date shortcuts of the timeline's floating action menu. Each click moves the
 * fragment's timeline to a computed date and then closes the menu found in the fragment's view.
 */
package epg.timeline;

import android.view.View;

import com.github.clans.fab.FloatingActionMenu;

import de.zenrotec.dvbc.tv.player.R;

import java.util.Calendar;

import app.epg2.AppController;
import app.model2.OverviewEntry;

public final class FabDateClickListener implements View.OnClickListener {
    /**
     * 0 puts the current time mid-screen. 1 jumps to the date of overview entry 1. Any other value
     * jumps to the date of overview entry 2.
     */
    public final int action;
    public final TimelineFragment fragment;

    public FabDateClickListener(TimelineFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TimelineFragment timelineFragment = this.fragment;
        switch (this.action) {
            case 0: {
                Calendar now = Calendar.getInstance(AppController.loadTimeZone());
                // Field 12 is Calendar.MINUTE. Going back half the visible span puts the current
                // time in the middle of the screen. Example: with 120 visible minutes the start
                // moves 60 minutes earlier.
                now.add(12, -timelineFragment.timelineView.getVisibleMinutes() / 2);
                timelineFragment.timelineView.setCurrentDate(now);
                ((FloatingActionMenu) timelineFragment.fragmentView.findViewById(R.id.fab_menu)).close(true);
                return;
            }
            case 1: {
                Calendar primeDate = Calendar.getInstance(AppController.loadTimeZone());
                // Reads entry 1 of the overview list, so that list needs at least two entries. The
                // default branch reads entry 2 and needs three.
                OverviewEntry primeTimeDay = (OverviewEntry) AppController.getInstanceWithContext(null).getOverviewEntries(2, false, true, true).get(1);
                primeDate.setTime(primeTimeDay.date);
                timelineFragment.timelineView.setCurrentDate(primeDate);
                ((FloatingActionMenu) timelineFragment.fragmentView.findViewById(R.id.fab_menu)).close(true);
                return;
            }
            default: {
                Calendar primeDate = Calendar.getInstance(AppController.loadTimeZone());
                OverviewEntry primeTimeDay = (OverviewEntry) AppController.getInstanceWithContext(null).getOverviewEntries(2, false, true, true).get(2);
                primeDate.setTime(primeTimeDay.date);
                timelineFragment.timelineView.setCurrentDate(primeDate);
                ((FloatingActionMenu) timelineFragment.fragmentView.findViewById(R.id.fab_menu)).close(true);
                return;
            }
        }
    }
}
