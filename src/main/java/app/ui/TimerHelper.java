/*
 * Groups static helpers around the EPG database, recording timers and stored preferences, plus one
 * instance method. Two cursor builders put a marker row in front of a query result.
 * checkMissingTimers marks missed recordings and arms the alarm for the next one, and
 * checkUpdateResumed decides whether an update retry is scheduled. Other statics read and write
 * the device id and purchase-check values in ProfilePreferences. getChannelPath needs the
 * getInstance singleton, whose LocationTree is built on first use.
 */
package app.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Build;

import app.database.DatabaseHelper;
import app.epg2.AppController;
import app.dialog.MessageDialogFragment;
import app.locations.LocationTree;
import app.model2.LocationEntry;
import app.model2.LocationList;
import app.timers.TimerItem;

import de.zenrotec.dreamepg.AlarmManagerReceiver;
import de.zenrotec.dreamepg.AlarmReceiverPlayer;
import de.zenrotec.dreamepg.RecordingAlarmReceiver;
import de.zenrotec.dvbc.tv.player.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public final class TimerHelper {

    /**
     * Created by getInstance on its first call and kept for the process.
     */
    public static TimerHelper instance = null;
    /**
     * Built on the first getChannelPath call and reused by later calls.
     */
    public LocationTree helper;

    // ---------------------------------------------------------------
    // createTimelineCursor
    // ---------------------------------------------------------------

    /**
     * Merge a db cursor with a TIMELINE# sentinel row prepended.
     */
    public static MergeCursor createTimelineCursor(Cursor source, String title) {
        // MatrixCursor.addRow throws IllegalArgumentException when the value count differs from
        // the column count, so source must have exactly the 24 columns filled below.
        MatrixCursor sentinel = new MatrixCursor(source.getColumnNames());
        // column 9 holds the sentinel marker, column 13 the row title
        sentinel.addRow(new Object[]{null, null, null, null, null, null, null, null, null, "TIMELINE#", null, null,
                null, title, null, null, null, null, null, null, null, null, null, null});
        // The marker comes first, so position 0 of the merged cursor is the marker and source rows
        // start at position 1; closing the merged cursor also closes source.
        return new MergeCursor(new Cursor[]{sentinel, source});
    }

    // ---------------------------------------------------------------
    // createChannelListCursor  (same pattern as timeline)
    // ---------------------------------------------------------------

    /**
     * Merge a db cursor with a CHANNELLIST# sentinel row prepended.
     */
    public static MergeCursor createChannelListCursor(Cursor source, String title) {
        // Same layout as the timeline marker, with the marker at index 9 and the title at index
        // 13; source again needs exactly 24 columns.
        MatrixCursor sentinel = new MatrixCursor(source.getColumnNames());
        sentinel.addRow(new Object[]{null, null, null, null, null, null, null, null, null, "CHANNELLIST#", null,
                null, null, title, null, null, null, null, null, null, null, null, null, null});
        return new MergeCursor(new Cursor[]{sentinel, source});
    }

    // ---------------------------------------------------------------
    // checkMissingTimers
    // ---------------------------------------------------------------

    /**
     * Iterate over all timers; finished timers with status 0 or -7 are marked as failed
     * (-8 when active_alert is true, else -7) and saved. With active_alert a dialog is shown
     * when the context is an activity.
     * <p>
     * If no recording is in progress, the alarm for the first unfinished timer with status 0
     * is scheduled.
     */
    public static void checkMissingTimers(Context context, boolean active_alert) {
        AppController.log("Alarm: Checking failed/missing timers", false, false, false);

        // load all timers, grouped by title and start, ordered by start
        android.database.sqlite.SQLiteDatabase db =
                AppController.getInstanceWithContext(context).database.database;
        // Rows are grouped by title and start, so rows sharing that pair collapse into one, and
        // ordered by start, which makes pass 2 pick the earliest qualifying timer.
        Cursor cursor = db.query("timer", null, null, null,
                "title,start", null, "start");
        ArrayList<TimerItem> timers = AppController.getInstanceWithContext(context)
                .database.cursorToTimers(cursor);

        // --- Pass 1: mark missed finished timers as error ---
        for (TimerItem t : timers) {
            if (t.isFinished()) {
                int st = t.status;
                // Both 0 and -7 qualify, so a timer already at -7 is rewritten on every run: with
                // active_alert it becomes -8 and the dialog shows, without it, it stays -7. A
                // timer at -8 is not touched again.
                if (st == 0 || st == -7) {
                    AppController.log("Found missing timer: " + t.getLabel(), false, false, false);
                    if (active_alert) {
                        t.setStatus(String.valueOf(-8));
                        // From a non-Activity context the status still changes, but no dialog is
                        // shown.
                        if (context instanceof Activity) {
                            MessageDialogFragment.show(
                                    (Activity) context,
                                    context.getString(R.string.recording_failed_title),
                                    context.getString(R.string.recording_failed_msg) + "\n" + t.getLabel(),
                                    context.getString(R.string.ok),
                                    null, null, false, null);
                        }
                    } else {
                        t.setStatus(String.valueOf(-7));
                    }
                    t.extraInfo = "Recording failed. Device was offline.";
                    // Each qualifying timer is saved with the same extraInfo text, whatever its
                    // new status.
                    AppController.getInstanceWithContext(context).database.updateTimer(t);
                }
            }
        }

        // --- Pass 2: schedule next timer if nothing is recording ---
        if (!RecordingDownloader.recordingActive) {
            for (TimerItem t : timers) {
                // Only unfinished timers with status 0 qualify, and the break below means at most
                // one alarm is set per call.
                if (!t.isFinished() && t.status == 0) {
                    int timerId = RecordingAlarmReceiver.DEFAULT_TIMER;
                    AppController.log("Recording: setupAlarm for timer: " + t.getLabel(), false, false, false);
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    // Cancel any existing recording alarm
                    int flags = Build.VERSION.SDK_INT >= 31
                            ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                            : PendingIntent.FLAG_UPDATE_CURRENT;
                    // Here and below, request code 255 and the same receiver are used, and Intent
                    // matching ignores extras. Cancelling this PendingIntent therefore removes the
                    // previous recording alarm, and the new one replaces it. FLAG_IMMUTABLE is
                    // added from API 31, where a mutability flag is required.
                    PendingIntent existingPi = PendingIntent.getBroadcast(context, 255,
                            new Intent(context, RecordingAlarmReceiver.class), flags);
                    try { am.cancel(existingPi); } catch (Exception ignore) {}

                    // Build alarm time
                    Calendar alarmCal = Calendar.getInstance();
                    // The alarm time is taken from the timer's durationMs field, read as epoch
                    // milliseconds.
                    alarmCal.setTimeInMillis(t.durationMs);

                    // Example: a durationMs 10 minutes in the past becomes now plus 5 seconds, so
                    // a timer whose start has passed still fires almost at once.
                    if (alarmCal.getTime().before(new Date())) {
                        // Already past — schedule in 5 seconds
                        alarmCal.setTime(new Date());
                        alarmCal.add(Calendar.SECOND, 5);
                        AppController.log("Alarm: Event already started, scheduling in 5 seconds.", false, false, false);
                    }

                    Intent intent = new Intent(context, RecordingAlarmReceiver.class);
                    intent.putExtra("TIMER_ID", t.getLabel());
                    int pendingFlags = Build.VERSION.SDK_INT >= 31
                            ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                            : PendingIntent.FLAG_UPDATE_CURRENT;
                    PendingIntent pi = PendingIntent.getBroadcast(context, 255, intent, pendingFlags);

                    SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                    AppController.log("Recording: Setting alarm to: " + fmt.format(alarmCal.getTime()), false, false, false);

                    AppController.scheduleAlarm(am, alarmCal.getTime(), pi);

                    // Log next clock
                    AlarmManager.AlarmClockInfo next = am.getNextAlarmClock();
                    // getNextAlarmClock returns null when no alarm clock is set; that case only
                    // skips the log line.
                    if (next != null) {
                        Calendar nextCal = Calendar.getInstance();
                        nextCal.setTimeInMillis(next.getTriggerTime());
                        AppController.log("Recording: Next clock: " + fmt.format(nextCal.getTime()), false, false, false);
                    }

                    // The wake lock is taken only after an alarm was set, so a call that finds no
                    // timer takes none.
                    AppController.getInstanceWithContext(context).acquireRecordingWakeLock(context);
                    break; // only schedule the first found scheduled timer
                }
            }
        }
    }

    // ---------------------------------------------------------------
    // checkUpdateResumed
    // ---------------------------------------------------------------

    /**
     * Check whether the last database update needs to be retried.
     * Reads preferences: check_resumeupdate, lastUpdateFailed, last_autoupdate, next_autoupdate,
     * update_interval, check_dataupdate.
     *
     * @return true if the update was OK (no retry needed), false if a retry alarm was scheduled.
     */
    public static boolean checkUpdateResumed(Context context) {
        // With check_resumeupdate off, nothing is checked and true is returned.
        if (ProfilePreferences.getInstanceFor(context)
                .getBoolean2("check_resumeupdate", true)) {

            boolean failed = ProfilePreferences.getInstanceFor(context)
                    .getBoolean2("lastUpdateFailed", false);
            // The failure flag is cleared as soon as it is read, so a stored failure is used up by
            // this call whatever the outcome.
            ProfilePreferences.getInstanceFor(context)
                    .putBoolean("lastUpdateFailed", false);

            String lastUpdate = ProfilePreferences.getInstanceFor(context)
                    .getString2("last_autoupdate", null);
            String nextUpdate = ProfilePreferences.getInstanceFor(context)
                    .getString2("next_autoupdate", null);

            AppController.log("Last update: " + lastUpdate + " Next update: " + nextUpdate, false, false, false);

            // A date parse error or a non-numeric update_interval ends the checks silently,
            // leaving failed as it stood at that point.
            try {
                // The dates are compared only when there is no stored failure and both strings are
                // non-empty; a null lastUpdate still forces a retry below.
                if (!failed && nextUpdate != null && nextUpdate.length() > 0
                        && lastUpdate != null && lastUpdate.length() > 0) {

                    Date next = DatabaseHelper.getSqlDateFormat().parse(nextUpdate);
                    Date last = DatabaseHelper.getSqlDateFormat().parse(lastUpdate);
                    Date now = new Date();

                    // A planned update after the last one that is already in the past means the
                    // planned update did not run.
                    if (last.before(next) && next.before(now)) {
                        AppController.log("Skipped update. Retrying.", false, false, false);
                        failed = true;
                    }

                    Calendar last24h = Calendar.getInstance();
                    // Example: update_interval "0" gives interval 1, so the cutoff is
                    // next_autoupdate minus one day, with hour, minute and millisecond zeroed and
                    // seconds kept; a last update before that cutoff is too old.
                    int interval = Integer.valueOf(
                            ProfilePreferences.getInstanceFor(context)
                                    .getString2("update_interval", "0"));
                    interval++;
                    last24h.setTime(next);
                    last24h.add(Calendar.DAY_OF_YEAR, interval * -1);
                    last24h.set(Calendar.MILLISECOND, 0);
                    last24h.set(Calendar.HOUR_OF_DAY, 0);
                    last24h.set(Calendar.MINUTE, 0);

                    if (last.getTime() < last24h.getTimeInMillis()) {
                        AppController.log("Last update too old. Retrying.", false, false, false);
                        failed = true;
                    }
                }
            } catch (Exception ignore) {}

            // The retry is armed one minute from now through AlarmManagerReceiver.setupAlarm,
            // passing the stored check_dataupdate and update_interval values, and false tells the
            // caller a retry is pending.
            if (failed || lastUpdate == null) {
                AppController.log("Last update failed. Trying again", false, false, false);
                Calendar c = Calendar.getInstance();
                c.add(Calendar.MINUTE, 1);
                AlarmManagerReceiver.setupAlarm(context,
                        ProfilePreferences.getInstanceFor(context).getBoolean2("check_dataupdate", true),
                        ProfilePreferences.getInstanceFor(context).getString2("update_interval", "0"),
                        c.getTimeInMillis(), false, 125,
                        AlarmReceiverPlayer.class);
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------
    // Singleton
    // ---------------------------------------------------------------

    public static TimerHelper getInstance() {
        if (instance == null) {
            instance = new TimerHelper();
        }
        return instance;
    }

    // ---------------------------------------------------------------
    // MAC ID
    // ---------------------------------------------------------------

    /**
     * Return the stored MAC id, generating a pseudo-MAC if necessary.
     * 1. Check the USED_MAC_ID pref for a non-empty stored id.
     * 2. Try to get a real device MAC from AppController.getDeviceIds(context).
     * 3. Fall back to a random number.
     */
    public static String getMacId(Activity context) {
        // A stored id wins; it is trimmed before the check, so an id of only spaces counts as
        // absent.
        String stored = ProfilePreferences
                .getInstance().getString2("USED_MAC_ID", "").trim();
        if (stored.length() > 0) {
            return stored;
        }

        List<String> deviceIds = AppController.getDeviceIds(context);
        if (deviceIds.size() > 0) {
            for (String id : deviceIds) {
                // Colons are removed, so AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF. The first id that
                // is non-empty after this is stored and returned, and later ids are ignored.
                String clean = id.replace(":", "").trim();
                if (clean.length() > 0) {
                    ProfilePreferences
                            .getInstance().putString("USED_MAC_ID", clean);
                    return clean;
                }
            }
        }

        // Fallback: random id
        Random r = new Random();
        // nextInt(99999999) yields 0 to 99999998, so the id is a decimal number from 10000000 to
        // 109999998, eight or nine digits; storing it makes later calls return the same value.
        String fallback = String.valueOf(r.nextInt(99999999) + 10000000);
        ProfilePreferences
                .getInstance().putString("USED_MAC_ID", fallback);
        return fallback;
    }

    // ---------------------------------------------------------------
    // Purchase check helpers
    // ---------------------------------------------------------------

    /**
     * Returns true if the stored PURCHASE_CHK_DATE pref equals the current week
     * prefix (yyyyMMW), or if the check fails.
     */
    public static boolean isPurchaseCheckDue() {
        try {
            // The pattern gives year, month and week of month, so the value changes each week and
            // at the start of each month.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMW");
            String now = sdf.format(new Date());
            String stored = ProfilePreferences
                    .getInstance().getString2("PURCHASE_CHK_DATE", "");
            // True only when savePurchaseCheckDate stored a value during the same week; any
            // exception counts as true.
            return now.equals(stored);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Returns the stored purchase flag.
     */
    public static boolean isLicensed() {
        // Reads a boolean under a fixed preference key and returns false when it is unset.
        return ProfilePreferences
                .getInstance().getBoolean2(
                        "564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9",
                        false);
    }

    /**
     * Returns true if the PURCHASE_TOKEN pref has a non-empty value.
     */
    public static boolean hasPurchaseToken() {
        return ProfilePreferences
                .getInstance().getString2("PURCHASE_TOKEN", "").length() > 0;
    }

    /** Forgets this week's purchase check, so the next start checks again. */
    public static void resetValidation() {
        // After this, isPurchaseCheckDue returns false until savePurchaseCheckDate runs again.
        ProfilePreferences.getInstance().putString("PURCHASE_CHK_DATE", "");
    }

    /**
     * Store the current week prefix in PURCHASE_CHK_DATE.
     */
    public static void savePurchaseCheckDate() {
        try {
            // Writes the same yyyyMMW value that isPurchaseCheckDue compares against; on failure
            // the previous value is kept.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMW");
            ProfilePreferences
                    .getInstance().putString("PURCHASE_CHK_DATE", sdf.format(new Date()));
        } catch (Exception ignore) {}
    }

    // ---------------------------------------------------------------
    // Location path
    // ---------------------------------------------------------------

    public final String getChannelPath(Activity activity, String serviceRef) {
        // Returns a location label separated by " > " for the channel's node, or null when
        // serviceRef is not in the tree or the label has no separator.
        if (this.helper == null) {
            this.helper = new LocationTree(activity);
        }

        LocationEntry node =
                LocationTree.findNode(serviceRef, this.helper.tree);
        if (node == null) {
            return null;
        }

        // prefix starts as the default-location text and keeps that value whenever
        // LocationList.containsPath(root, path) holds.
        String prefix = activity.getString(R.string.location_default);
        String root = AppController.getInstanceWithContext(activity).getMovieDir(false);
        String path = node.path;
        // Example: with root "/hdd/movie/" and path "/other/rec/", the path does not start with
        // root. Dropping the last character gives "/other/rec", and slashes become ">" for
        // ">other>rec". The leading ">" is cut, so the result is "other > rec". A path that starts
        // with root first has root replaced by the default-location text.
        if (!LocationList.containsPath(root, path)) {
            if (path.length() > 0) {
                if (path.startsWith(root)) {
                    path = path.replace(root, prefix).trim();
                }
                if (path.length() > 1) {
                    String trimmed = path.substring(0, path.length() - 1).replace("/", ">").trim();
                    if (trimmed.startsWith("> ")) {
                        trimmed = trimmed.substring(2);
                    }
                    prefix = (trimmed.startsWith(">") ? trimmed.substring(1) : trimmed).trim();
                } else {
                    // A one-character path such as "/" leaves nothing once its last character is
                    // dropped, so the label is empty and null is returned.
                    prefix = "";
                }
            } else {
                prefix = "";
            }
        }

        String result = prefix.replace(">", " > ");
        // A label without ">" names no sub-location and yields null instead of a single bare name.
        if (!result.contains(">")) {
            return null;
        }
        return result;
    }
}
