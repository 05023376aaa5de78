/*
 * One magazine guide column: a channel's reference and name with an event list that the loader can
 * add to while getEvents reads it. getEvents returns the events starting in a one-hour window.
 */
package app.epg.loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArrayList;

import app.model2.EpgEvent2;

/** One channel column of the magazine guide with the events EpgLoadTask read for it. */
public final class ContactTask {
    public final Context context;
    public final String serviceRef;
    public final String name;
    /**
     * Copy-on-write, so getEvents can iterate while a loader thread adds events.
     */
    public final CopyOnWriteArrayList<EpgEvent2> items = new CopyOnWriteArrayList<>();

    public ContactTask(Context context, String serviceRef, String name) {
        this.context = context;
        this.serviceRef = serviceRef;
        this.name = name;
    }

    /** The column's events that start within the hour of time, in their order. */
    public ArrayList<EpgEvent2> getEvents(Calendar time) {
        // Cloned so the caller's calendar is not moved to the full hour.
        Calendar hour = (Calendar) time.clone();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        long from = hour.getTimeInMillis();
        // The hour's end is exclusive: for 14:37, events from 14:00:00 up to 14:59:59.999 count,
        // one at 15:00 belongs to the next hour.
        long to = from + 3600000L;
        ArrayList<EpgEvent2> events = new ArrayList<>();
        for (EpgEvent2 event : items) {
            // Events without a start time never appear.
            if (event.startTime != null && event.startTime.getTime() >= from && event.startTime.getTime() < to) {
                events.add(event);
            }
        }
        return events;
    }
}
