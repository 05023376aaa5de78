/*
 * Applies one of three updates to a TimelineActivity, chosen by a fixed mode. Both redraw modes
 * work on activity.timelineView and do nothing while it is null. Mode 1 also clears the static
 * DatabaseHelper.cachedList, which is shared process-wide.
 */
package app.ui;

import android.content.Intent;

import app.database.DatabaseHelper;

import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.TimelineActivity;

import java.util.Calendar;

/**
 * Runnable for TimelineActivity: mode 0 redraws the timeline, mode 1 resets its current time,
 * any other mode restarts the activity.
 */
public final class TimelineRunnable implements Runnable {

    public final int mode;
    public final TimelineActivity activity;

    public TimelineRunnable(TimelineActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: refresh(); break;
            case 1: updateNow(); break;
            default: restartActivity(); break;
        }
    }

    private void refresh() {
        DreamTimelineTVView tv = activity.timelineView;
        if (tv == null) return;
        // The flag is set before invalidate, so the draw that invalidate schedules sees it.
        tv.forceRefresh = true;
        tv.invalidate();
    }

    private void updateNow() {
        DreamTimelineTVView tv = activity.timelineView;
        if (tv == null) return;
        // The view's current time is reset to now before redrawing.
        tv.nowCalendar = Calendar.getInstance();

        // Clear the cached list
        DatabaseHelper.cachedList = null;

        tv.invalidate();
    }

    private void restartActivity() {
        // The static overlay flag is cleared first, so the new instance does not start with it
        // set; the old activity is finished before the new one is launched.
        FragmentNavigator.detailsOverlayShown = false;
        activity.finish();
        activity.startActivity(new Intent(activity, TimelineActivity.class));
    }
}
