/*
 * Applies the choice made in a timer dialog: onNegative aligns the event's end (mode 0) or start
 * (mode 1) with the existing timer and saves it as a new timer, while onNeutral shifts a time by
 * the profile's timer_before minutes and saves the updated timer together with the new one. Each
 * save path ends the same way: refresh the timer list, post TIMER_DATA_AVAILABLE and a toast
 * naming newEvent, then check for missing timers. The positive button and dismissal change
 * nothing.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;

import app.dialog.DialogCallback;
import app.epg2.AppController;
import app.model2.EpgEvent2;
import app.timers.TimerItem;

import de.zenrotec.dvbc.tv.player.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;

public final class TimerAddCallback implements DialogCallback {

    /**
     * Set only by the constructor used: the event-first constructor gives 0, the timer-first one
     * gives 1; any mode other than 0 takes the default branches.
     */
    public final int mode;
    public final EpgEvent2 event;
    public final Activity activity;
    public final TimerItem timer;
    public final EpgEvent2 newEvent;
    public final EpgEvent2 oldEvent;

    public TimerAddCallback(EpgEvent2 event, Activity activity, TimerItem timer, EpgEvent2 newEvent, EpgEvent2 oldEvent) {
        this.mode = 0;
        this.event = event;
        this.activity = activity;
        this.timer = timer;
        this.newEvent = newEvent;
        this.oldEvent = oldEvent;
    }

    /**
     * Same fields as the other constructor; only the argument order differs, and that selects mode
     * 1.
     */
    public TimerAddCallback(TimerItem timer, Activity activity, EpgEvent2 event, EpgEvent2 newEvent, EpgEvent2 oldEvent) {
        this.mode = 1;
        this.timer = timer;
        this.activity = activity;
        this.event = event;
        this.newEvent = newEvent;
        this.oldEvent = oldEvent;
    }

    @Override
    public final void onNegative(Dialog dialog) {
        switch (mode) {
            default: {
                // Mode 1 moves the event's start to the existing timer's start; the mode 0 branch
                // below moves its end to the timer's end instead.
                event.setStartTime(timer.startTime);

                final ArrayList<TimerItem> items = new ArrayList<TimerItem>();
                items.add(new TimerItem(event));
                // The timer stored for oldEvent is deleted before the save; with no oldEvent, only
                // the save runs.
                if (oldEvent != null)
                    AppController.getInstanceWithContext(activity).database.deleteTimer(oldEvent);
                AppController.getInstanceWithContext(activity).database.saveTimers(0, items, true, false);

                // The list is refreshed before TIMER_DATA_AVAILABLE and the toast are posted as
                // deferred actions, and the missing-timer check runs last, after the save.
                AppController.getInstanceWithContext(activity).refreshTimerList();
                AppController.getInstanceWithContext(activity).runDeferred(null, "TIMER_DATA_AVAILABLE");
                AppController.getInstanceWithContext(activity).runDeferred(MessageFormat.format(activity.getString(R.string.timer_added_toas), newEvent.getTitle()), "SHOW_TOAST");

                TimerHelper.getInstance().checkMissingTimers(activity, false);
                break;
            }
            case 0: {
                event.setEndTime(timer.endTime);

                final ArrayList<TimerItem> items = new ArrayList<TimerItem>();
                items.add(new TimerItem(event));
                if (oldEvent != null)
                    AppController.getInstanceWithContext(activity).database.deleteTimer(oldEvent);
                AppController.getInstanceWithContext(activity).database.saveTimers(0, items, true, false);

                AppController.getInstanceWithContext(activity).refreshTimerList();
                AppController.getInstanceWithContext(activity).runDeferred(null, "TIMER_DATA_AVAILABLE");
                AppController.getInstanceWithContext(activity).runDeferred(MessageFormat.format(activity.getString(R.string.timer_added_toas), newEvent.getTitle()), "SHOW_TOAST");

                TimerHelper.getInstance().checkMissingTimers(activity, false);
                break;
            }
        }
    }

    @Override
    public final void onPositive(Dialog dialog) {
    }

    @Override
    public final void onDismissed() {
    }

    @Override
    public final void onNeutral() {
        switch (mode) {
            default: {
                // A timer starting 20:15:30 with timer_before 5 gets 20:20:00, since the minutes
                // are added and seconds zeroed; Calendar.add carries across hours and days, and a
                // negative value moves the time earlier.
                final Calendar cal = Calendar.getInstance();
                cal.setTime(timer.startTime);
                cal.add(Calendar.MINUTE, ProfilePreferences.getInstanceFor(activity).getIntValue(2, "timer_before"));
                cal.set(Calendar.SECOND, 0);

                // The entry is built while the timer still holds its old start, so deleteTimer
                // receives the pre-change values; the updated timer is saved again below.
                AppController.getInstanceWithContext(activity).database.deleteTimer(timer.toTimerEntry());

                event.setStartTime(cal.getTime());

                // The new start goes to both the timer and, through toMinuteMillis, its durationMs
                // field.
                timer.durationMs = TimerItem.toMinuteMillis(timer.startTime = cal.getTime());

                final ArrayList<TimerItem> items = new ArrayList<TimerItem>();
                TimerItem newItem = new TimerItem(event);
                // The updated existing timer and a timer for the adjusted event are saved in one
                // call.
                items.add(timer);
                items.add(newItem);
                AppController.getInstanceWithContext(activity).database.saveTimers(0, items, true, false);

                AppController.getInstanceWithContext(activity).refreshTimerList();
                AppController.getInstanceWithContext(activity).runDeferred(null, "TIMER_DATA_AVAILABLE");
                AppController.getInstanceWithContext(activity).runDeferred(MessageFormat.format(activity.getString(R.string.timer_added_toas), newEvent.getTitle()), "SHOW_TOAST");

                TimerHelper.getInstance().checkMissingTimers(activity, false);
                break;
            }
            case 0: {
                final Calendar cal = Calendar.getInstance();
                // Mode 0 works from the event's end: an end of 21:00:45 with timer_before 3
                // becomes 21:03:00, which becomes the event's new end.
                cal.setTime(event.endTime);
                cal.add(Calendar.MINUTE, ProfilePreferences.getInstanceFor(activity).getIntValue(2, "timer_before"));
                cal.set(Calendar.SECOND, 0);

                event.setEndTime(cal.getTime());

                // As in mode 1, the old entry is built before timer.endTime changes; afterwards
                // the timer takes the event's new end and margin is derived from it with
                // toMinuteMillis.
                AppController.getInstanceWithContext(activity).database.deleteTimer(timer.toTimerEntry());

                timer.margin = TimerItem.toMinuteMillis(timer.endTime = event.endTime);

                final ArrayList<TimerItem> items = new ArrayList<TimerItem>();
                TimerItem newItem = new TimerItem(event);
                items.add(timer);
                items.add(newItem);
                AppController.getInstanceWithContext(activity).database.saveTimers(0, items, true, false);

                AppController.getInstanceWithContext(activity).refreshTimerList();
                AppController.getInstanceWithContext(activity).runDeferred(null, "TIMER_DATA_AVAILABLE");
                AppController.getInstanceWithContext(activity).runDeferred(MessageFormat.format(activity.getString(R.string.timer_added_toas), newEvent.getTitle()), "SHOW_TOAST");

                TimerHelper.getInstance().checkMissingTimers(activity, false);
                break;
            }
        }
    }
}
