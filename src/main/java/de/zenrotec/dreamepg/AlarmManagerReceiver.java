/*
 * Schedules the periodic data update and a daily widget refresh with AlarmManager, and schedules
 * them again when the device boots or its clock or time zone changes. setupAlarm cancels any
 * pending alarm for a request code. It then works out the next run from a time of day plus a step
 * in days, stores that run as next_autoupdate and re-arms the widget refresh on every call. After
 * a boot, onReceive compares the stored last_autoupdate and next_autoupdate to decide whether an
 * update was missed; if so, it schedules one about a minute ahead instead of the regular alarm.
 * Every update alarm goes through scheduleUpdateWithRequest and targets AlarmReceiverPlayer.
 */
package de.zenrotec.dreamepg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.database.DatabaseHelper;
import app.epg2.AppController;
import app.ui.ProfileChangeListener;
import app.ui.ProfilePreferences;
import app.util.DateUtils;
import widget.PrimeWidgetProvider;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class AlarmManagerReceiver extends BroadcastReceiver {

	/**
	 * Only the hour and minute of time are used, in the device's time zone; its date part is
	 * ignored. interval is a day count held as text, and the step between runs is that value plus
	 * one, so "0" means daily and "1" means every second day. An empty interval cancels the alarm
	 * without setting a new one. A non-numeric interval throws NumberFormatException after the
	 * cancel. requestCode is part of the PendingIntent identity, so alarms with different codes
	 * don't replace each other.
	 */
	public static void setupAlarm(Context context, boolean enable, String interval, long time, boolean addDay, int requestCode, Class receiverClass) {

		Intent alarm = new Intent(context, receiverClass);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		AppController.log("Alarm: setupAlarm: Time: " + time + " Enabled: " + enable + " Interval: " + interval, false, false, false);

		// The PendingIntent is rebuilt with the same receiver class and request code used for
		// scheduling below, so cancel matches and clears any alarm set earlier for that pair. From
		// API 31 a mutability flag is required, hence FLAG_IMMUTABLE.
		if (Build.VERSION.SDK_INT < 31) {
			PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, alarm, PendingIntent.FLAG_UPDATE_CURRENT);
			try {
				am.cancel(pi);
			} catch (Exception e) {
			}
		} else {
			PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, alarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			try {
				am.cancel(pi);
			} catch (Exception e) {
			}
		}

		// When disabled, the cancel above is the only effect on the update alarm; the widget
		// refresh below is still armed.
		if (enable) {

			// Set the requested time
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);

			// Example: interval "1" gives addInterval 2. With time at 03:30 and now at 10:00,
			// nextUpdate starts as today 03:30:00, is not after now, and moves to 03:30 two days
			// later.
			if (interval.length() > 0) {
				Calendar now = Calendar.getInstance();
				int addInterval = Integer.parseInt(interval);
				++addInterval;
				Calendar lastUpdate = Calendar.getInstance();
				Calendar nextUpdate = Calendar.getInstance();
				// Set time on today
				nextUpdate.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
				nextUpdate.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
				nextUpdate.set(Calendar.SECOND, 0);

				// Read last update from preferences
				String lastDatatime = ProfilePreferences.getInstanceFor(context).getString2("last_autoupdate", "");
				// The parsed last update only decides whether the addDay shift happens: a missing
				// or unparseable value skips it. With addDay the step is added before the
				// past-time check, so the result lies at least one step after today's run time.
				if (lastDatatime != null && lastDatatime.length() > 0) {
					try {
						lastUpdate.setTime(DateUtils.parseDate(lastDatatime, DatabaseHelper.getSqlDateFormat().pattern));

						// Calculate next update time after last update
						if (addDay) {
							nextUpdate.add(Calendar.DAY_OF_YEAR, addInterval);
						}
					} catch (ParseException e) {
					}
				}

				// Move to the next interval if the time has already passed
				if (!nextUpdate.after(now))
					nextUpdate.add(Calendar.DAY_OF_YEAR, addInterval);

				// Both branches schedule the same alarm and store the same next_autoupdate; they
				// differ only in the PendingIntent flags required from API 31.
				if (Build.VERSION.SDK_INT < 31) {
					PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, alarm, PendingIntent.FLAG_UPDATE_CURRENT);

					AppController.log("Alarm: Setting up data update alarm to: " + DatabaseHelper.getSqlDateFormat().format(nextUpdate.getTime()) + ": Receiver: " + receiverClass, false, false, false);
					AppController.scheduleAlarm(am, nextUpdate.getTime(), pi);
					// next_autoupdate is what onReceive reads after a reboot to detect a skipped
					// run.
					ProfilePreferences.getInstanceFor(context).putString("next_autoupdate", DatabaseHelper.getSqlDateFormat().format(nextUpdate.getTime()));
				} else {
					PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, alarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

					AppController.log("Alarm: Setting up data update alarm to: " + DatabaseHelper.getSqlDateFormat().format(nextUpdate.getTime()) + ": Receiver: " + receiverClass, false, false, false);
					AppController.scheduleAlarm(am, nextUpdate.getTime(), pi);
					ProfilePreferences.getInstanceFor(context).putString("next_autoupdate", DatabaseHelper.getSqlDateFormat().format(nextUpdate.getTime()));
				}
			}
		}

		// The widget refresh uses request code 0 and a fixed action, so each call replaces the
		// previous repeating alarm instead of adding another. It first fires at 00:10 tomorrow and
		// then every 24 hours.
		if (Build.VERSION.SDK_INT < 31) {
			// Start widget refresh
			Intent intent = new Intent(context, PrimeWidgetProvider.class);
			intent.setAction("de.zenrotec.dreamepg.widget.prime.REFRESH_WIDGETS");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

			// Set update on day start
			Calendar day = Calendar.getInstance();
			// Adding a day before setting the hour and minute targets 00:10 tomorrow, even when
			// this runs before 00:10 today.
			day.add(Calendar.DAY_OF_YEAR, 1);
			day.set(Calendar.HOUR_OF_DAY, 0);
			day.set(Calendar.MINUTE, 10);

			am.setRepeating(AlarmManager.RTC_WAKEUP, day.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
		} else {
			// Start widget refresh
			Intent intent = new Intent(context, PrimeWidgetProvider.class);
			intent.setAction("de.zenrotec.dreamepg.widget.prime.REFRESH_WIDGETS");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

			// Set update on day start
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_YEAR, 1);
			day.set(Calendar.HOUR_OF_DAY, 0);
			day.set(Calendar.MINUTE, 10);

			am.setRepeating(AlarmManager.RTC_WAKEUP, day.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
		}
	}

	/**
	 * Handles boot, manual time change and time zone change, and ignores any other action. A time
	 * or zone change just recomputes the update alarm from preferences. A boot also runs the
	 * missed-update check and reschedules the app's other alarms through AppController.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
			AppController.log("Alarm: AlarmManagerReceiver: Received boot complete event", false, false, false);

			// Makes sure a ProfileChangeListener exists before preferences are read, creating one
			// only when the static instance is null.
			if (ProfileChangeListener.instance == null)
				ProfileChangeListener.instance = new ProfileChangeListener(context);

			boolean resumeUpdate = ProfilePreferences.getInstanceFor(context).getBoolean2("check_resumeupdate", true);

			boolean rescheduleAlarm = true;

			if (resumeUpdate) {
				// The failure flag is read and cleared at once, so a stored failure triggers at
				// most one retry.
				boolean lastUpdateFailed = ProfilePreferences.getInstanceFor(context).getBoolean2("lastUpdateFailed", false);
				ProfilePreferences.getInstanceFor(context).putBoolean("lastUpdateFailed", false);
				String lastDatatime = ProfilePreferences.getInstanceFor(context).getString2("last_autoupdate", null);
				String nextUpdate = ProfilePreferences.getInstanceFor(context).getString2("next_autoupdate", null);

				AppController.log("Last update: " + lastDatatime + " Next update: " + nextUpdate, false, false, false);

				// Both timestamps must be present and parseable for the skip and age checks;
				// otherwise only a stored failure can trigger a retry. A parse failure leaves
				// lastUpdateFailed as it was read.
				if (!lastUpdateFailed && nextUpdate != null && nextUpdate.length() > 0 && lastDatatime != null && lastDatatime.length() > 0) {
					try {
						Date nextUpdateDate = DatabaseHelper.getSqlDateFormat().parse(nextUpdate);

						Date lastupdateDate = DatabaseHelper.getSqlDateFormat().parse(lastDatatime);

						Date now = new Date();

						// If the scheduled update lies between the last update and now, it was skipped
						if (lastupdateDate.before(nextUpdateDate) && nextUpdateDate.before(now)) {
							AppController.log("Skipped update. Retrying.", false, false, false);
							lastUpdateFailed = true;
						}

						// If the last update is older than one update interval before the next scheduled update
						Calendar cal = Calendar.getInstance();
						// Example: update_interval "1" gives addInterval -2. If the next update is
						// due on day D at 03:30, the cutoff is day D-2 with hour, minute and
						// milliseconds zeroed, and a last update before that counts as too old.
						int addInterval = -1 * (Integer.parseInt(ProfilePreferences.getInstanceFor(context).getString2("update_interval", "0")) + 1);
						cal.setTime(nextUpdateDate);
						cal.add(Calendar.DATE, addInterval);
						cal.set(Calendar.MILLISECOND, 0);
						cal.set(Calendar.HOUR_OF_DAY, 0);
						cal.set(Calendar.MINUTE, 0);

						if (lastupdateDate.getTime() < cal.getTimeInMillis()) {
							AppController.log("Last update too old. Retrying.", false, false, false);
							lastUpdateFailed = true;
						}
					} catch (ParseException e) {
					}
				}

				// The retry uses request code 124, so it replaces only an earlier retry and leaves
				// the regular code 123 alone. next_autoupdate is still overwritten with the retry
				// time. rescheduleAlarm is cleared so scheduleFromPrefs is skipped this time.
				if (lastUpdateFailed) {
					AppController.log("Last update failed. Trying again", false, false, false);

					// Reschedule update
					Calendar cal = Calendar.getInstance();
					// One minute delayed, not immediately
					cal.add(Calendar.MINUTE, 1);

					ProfilePreferences.getInstanceFor(context).putBoolean("resumedUpdate", true);
					// setupAlarm receives only the hour and minute of now plus one minute, with
					// seconds zeroed, so the retry fires within about a minute. It still needs
					// check_dataupdate to be true and update_interval to be non-empty; addDay is
					// false.
					scheduleUpdateWithRequest(context, ProfilePreferences.getInstanceFor(context).getBoolean2("check_dataupdate", false), ProfilePreferences.getInstanceFor(context).getString2("update_interval", "0"), cal.getTimeInMillis(), false, 124);

					rescheduleAlarm = false;
				}
			}

			if (rescheduleAlarm)
				scheduleFromPrefs(context);

			// rescheduleAlarms runs after every boot, whichever branch was taken above.
			AppController.getInstanceWithContext(context).rescheduleAlarms(null);
		} else if ("android.intent.action.TIME_SET".equals(action)) {
			AppController.log("Alarm: AlarmManagerReceiver: Received time change event", false, false, false);
			scheduleFromPrefs(context);
		} else if ("android.intent.action.TIMEZONE_CHANGED".equals(action)) {
			AppController.log("AlarmManagerReceiver: Received timezone change event", false, false, false);
			scheduleFromPrefs(context);
		}
	}

	/**
	 * Reads check_dataupdate, update_interval and update_time with the defaults false, "0" and 0.
	 * With these defaults the update alarm is only cancelled and the widget refresh is re-armed.
	 */
	public static void scheduleFromPrefs(Context context) {
		scheduleUpdate(context, ProfilePreferences.getInstanceFor(context).getBoolean2("check_dataupdate", false), ProfilePreferences.getInstanceFor(context).getString2("update_interval", "0"), ProfilePreferences.getInstanceFor(context).getLong2("update_time", 0L), false);
	}

	/**
	 * Regular scheduling always uses request code 123, so each call replaces the previous regular
	 * update alarm.
	 */
	public static void scheduleUpdate(Context context, boolean enable, String interval, long time, boolean addDay) {
		scheduleUpdateWithRequest(context, enable, interval, time, addDay, 123);
	}

	/**
	 * After arming the alarm, posts time with the SET_ALARM event through
	 * AppController.runDeferred.
	 */
	public static void scheduleUpdateWithRequest(Context context, boolean enable, String interval, long time, boolean addDay, int requestCode) {
		setupAlarm(context, enable, interval, time, addDay, requestCode, AlarmReceiverPlayer.class);
		AppController.getInstanceWithContext(context).runDeferred(time, "SET_ALARM");
	}

}
