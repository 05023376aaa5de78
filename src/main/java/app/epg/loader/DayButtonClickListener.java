/*
 * Timeline day button listener: moves the timeline to now plus the given number of days, in the
 * receiver's time zone.
 */
package app.epg.loader;

import android.view.View;

import java.util.Calendar;

import app.epg2.AppController;
import epg.timeline.TimelineFragment;

/** A day button of the timeline: shows that day (0 today, 1 tomorrow ...) from the current time. */
public final class DayButtonClickListener implements View.OnClickListener {
    public final int day;
    public final int kind;
    public final TimelineFragment fragment;

    public DayButtonClickListener(int day, int kind, TimelineFragment fragment) {
        this.day = day;
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Calendar date = Calendar.getInstance(AppController.loadTimeZone());
        // Keeps the current time of day; day 2 pressed at 18:30 shows the day after tomorrow at
        // 18:30.
        date.add(Calendar.DAY_OF_YEAR, day);
        fragment.timelineView.setCurrentDate(date);
    }
}
