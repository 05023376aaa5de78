/*
 * Turns a timer alarm broadcast into a lasting "recording in progress" notification, or handles
 * one of the early-exit cases first. The int "timerid" extra becomes both the notification ID and
 * the PendingIntent request code. IDs 2000 to 2004 only trigger rescheduling, and a "CANCEL"
 * action removes the notification. Otherwise it builds an inbox-style notification with show and
 * hide actions that open BaseActivity, posts it, and schedules a cancel alarm at the "end" time if
 * one is given. It then asks AppController to reschedule alarms. Any exception is logged and
 * swallowed, so a bad extra ends the broadcast quietly.
 */
package de.zenrotec.dreamepg;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.database.DatabaseHelper;
import app.epg2.AppController;
import app.logging.Logger2;
import app.ui.BaseActivity;
import app.ui.ProfilePreferences;
import de.zenrotec.dvbc.tv.player.R;

import java.util.Date;

public class NotificationAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Called for its side effect only: the controller is bound to this context before the
		// static log call and preferences lookup that follow.
		AppController.getInstanceWithContext(context);
		AppController.log("Notification alarm starting", false, false, false); // $NON-NLS-1$
		ProfilePreferences.getInstanceFor(context);

		try {
			// An intent whose "sale" extra is the string "true" is dropped entirely, with no
			// notification and no rescheduling.
			if ("true".equals(intent.getExtras().getString("sale"))) { // $NON-NLS-1$ //$NON-NLS-2$
				return;
			}

			final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Bundle.getInt yields 0 when the extra is absent, so timerId becomes "0" and the
			// notification ID 0; a present value such as 42 becomes "42".
			final String timerId = "" + intent.getExtras().getInt("timerid"); // $NON-NLS-1$ //$NON-NLS-2$
			
			AppController.log("Notification alarm timerid " + timerId, false, false, false); // $NON-NLS-1$
			
			int notificationID = 0;
			if (timerId != null) {
				notificationID = Integer.parseInt(timerId.replace("ID:","")); // $NON-NLS-1$ //$NON-NLS-2$
				// IDs in the half-open range 2000..2004 (for example 2003) are passed on to
				// rescheduleAlarms and return before any notification is built or cancelled.
				if (notificationID >= 2000 && notificationID < 2005) {
					AppController.getInstanceWithContext(context).rescheduleAlarms(Integer.valueOf(timerId));
					return;
				}
			}

			// special case: cancel
			if ("CANCEL".equals(intent.getExtras().getString("action"))) { // $NON-NLS-1$ //$NON-NLS-2$
				AppController.log("Notification alarm CANCEL timerid " + timerId, false, false, false); // $NON-NLS-1$
				// Cancel and reschedule
				notificationManager.cancel(notificationID);
				// The notification is cancelled before rescheduling, so the rescheduled alarms
				// never see the old notification still showing.
				AppController.getInstanceWithContext(context).rescheduleAlarms(Integer.valueOf(timerId));
				return;
			}

			// Scheduled notification
			Date end = null;
			// "end" is optional; a string the SQL date format cannot parse throws ParseException,
			// which the catch below logs, and no notification is posted.
			if (intent.getExtras().getString("end") != null) { //$NON-NLS-1$
				end = DatabaseHelper.getSqlDateFormat().parse(intent.getExtras().getString("end")); // $NON-NLS-1$ //$NON-NLS-2$
			}

			final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "timer").setSmallIcon(R.drawable.ic_notify_timer).setContentTitle(context.getString(R.string.timer_recording_progress)).setContentText(intent.getExtras().getString("title")); // $NON-NLS-1$ //$NON-NLS-2$

			final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

			inboxStyle.setBigContentTitle(context.getString(R.string.timer_recording_progress));
			inboxStyle.addLine(intent.getExtras().getString("title")); // $NON-NLS-1$
			inboxStyle.addLine(intent.getExtras().getString("desc")); // $NON-NLS-1$

			if (end != null) {
				// The summary line reads the "until" text plus only the date part of end.
				inboxStyle.setSummaryText(context.getString(R.string.timer_until) + " " + DatabaseHelper.getDateOnlyFormat().format(end)); // $NON-NLS-1$
			}

			builder.setStyle(inboxStyle);

			// Show intent
			final Intent showIntent = new Intent(context, BaseActivity.class);
			showIntent.setAction("INTENT_TIMER"); // $NON-NLS-1$
			showIntent.putExtra("INTENT_TIMER", true); // $NON-NLS-1$
			// INTENTID carries the current time, so each alarm's show intent holds a different
			// value, which FLAG_UPDATE_CURRENT writes into the existing PendingIntent.
			showIntent.putExtra("INTENTID", DatabaseHelper.getSqlDateFormat().format(new Date())); // $NON-NLS-1$
			showIntent.putExtra("timerid", intent.getExtras().getInt("timerid")); // $NON-NLS-1$ //$NON-NLS-2$
			showIntent.putExtra("title", intent.getExtras().getString("title")); // $NON-NLS-1$ //$NON-NLS-2$
			showIntent.putExtra("start", intent.getExtras().getString("start")); // $NON-NLS-1$ //$NON-NLS-2$

			// FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent; from
			// Android 12 (S) a mutability flag is mandatory, and immutable is chosen here.
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				flags |= PendingIntent.FLAG_IMMUTABLE;
			}

			// The request code notificationID keeps each timer's show intent separate, so two
			// timers do not overwrite each other's extras.
			final PendingIntent showPIntent = PendingIntent.getActivity(context, notificationID, showIntent, flags);

			// Show action
			builder.addAction(R.drawable.ic_notify_show, context.getString(R.string.sr_show), showPIntent);
			builder.setContentIntent(showPIntent);
			// Tapping the notification leaves it in place; it goes away through the CANCEL alarm
			// or a cancel call.
			builder.setAutoCancel(false);

			// Hide intent
			final Intent hideIntent = new Intent(context, BaseActivity.class);
			// A different action from the show intent means the two PendingIntents are not treated
			// as equal even though they share the same request code.
			hideIntent.setAction("INTENT_TIMER_HIDE"); // $NON-NLS-1$
			hideIntent.putExtra("INTENT_TIMER_HIDE", true); // $NON-NLS-1$
			hideIntent.putExtra("INTENTID", DatabaseHelper.getSqlDateFormat().format(new Date()) + "_HIDE"); // $NON-NLS-1$ //$NON-NLS-2$
			hideIntent.putExtra("timerid", intent.getExtras().getInt("timerid")); // $NON-NLS-1$ //$NON-NLS-2$
			hideIntent.putExtra("title", intent.getExtras().getString("title")); // $NON-NLS-1$ //$NON-NLS-2$
			hideIntent.putExtra("start", intent.getExtras().getString("start")); // $NON-NLS-1$ //$NON-NLS-2$

			// Using notificationID as the request code gives each timer its own hide
			// PendingIntent. FLAG_UPDATE_CURRENT refreshes that intent's extras.
			PendingIntent hidePIntent = PendingIntent.getActivity(context, notificationID, hideIntent, flags);

			builder.addAction(R.drawable.ic_notify_hide, context.getString(R.string.timer_hide), hidePIntent);

			AppController.log("Building notification with ID " + timerId, false, false, false); // $NON-NLS-1$
			notificationManager.notify(notificationID, builder.build());

			if (end != null) {
				// The cancel alarm reuses notificationID, so it targets exactly the notification
				// just posted.
				AppController.getInstanceWithContext(context).scheduleCancelAlarm(notificationID, end);
			}

			AppController.getInstanceWithContext(context).rescheduleAlarms(Integer.valueOf(timerId));
		} catch (Exception e) {
			// Catches every failure, including missing extras and number or date parsing errors,
			// so the receiver never crashes.
			Logger2.logException(e, new StringBuilder("Exception in NotificationAlarmReceiver: "), false, false, false); // $NON-NLS-1$
		}

	}
}
