/*
 * Foreground service that carries out a data update. It shows a progress notification and queues
 * notification steps, an EpgCheckTask and, depending on settings, a MovieLocationsUpdateTask and a
 * RecordingsUpdateTask. Status and timestamps are recorded in the profile preferences. Whether or
 * not setup succeeds, it reschedules the next update alarm and queues a ServiceTask labelled "Stop
 * Service" that is built with this service. dataUpdateRunning, inherited from BackgroundService,
 * is set on start and cleared on destroy.
 */
package de.zenrotec.dreamepg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.database.DatabaseHelper;
import app.epg2.AppController;
import app.task.DataUpdateFinishedTask;
import app.task.EpgCheckTask;
import app.task.IndexedTask;
import app.task.MovieLocationsUpdateTask;
import app.task.RecordingsUpdateTask;
import app.task.ServiceTask;
import app.task.TaggedNotificationTask;
import app.task.TaskManager;
import app.task.TaskManager2;
import app.task.TaskPriority;
import app.ui.ProfilePreferences;

import de.zenrotec.dvbc.tv.player.R;

import java.util.Date;

public class BackgroundServicePlayer extends BackgroundService {

	/**
	 * Returns MainActivityTV as the main activity for the base service.
	 */
	@Override
	public Class getMainActivityClass() {
		return MainActivityTV.class;
	}

	/**
	 * Clears dataUpdateRunning and removes the foreground notification; any exception here is
	 * swallowed.
	 */
	@Override
	public void onDestroy() {
		try {
			dataUpdateRunning = false;
			AppController.log("BackgroundServicePlayer: Stop dataupdate", false, false, false);
			stopForeground(true);
		} catch (Exception e) {
		}

	}

	/**
	 * Returning null means binding is not supported; the service runs only through start commands.
	 */
	@Override
	public IBinder onBind(Intent i) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		TaskPriority mode = TaskPriority.BACKGROUND;

		AppController.log("BackgroundServicePlayer - onStartCommand()", false, false, false);

		// Set before any work below, so it is true even if setup throws; in this class only
		// onDestroy clears it.
		dataUpdateRunning = true;

		// The finally block runs whether or not setup throws. It reschedules with addDay true and
		// a time of (update_time_tv - 1) hours in milliseconds: the default "10" gives 9 ×
		// 3,600,000 = 32,400,000 ms, of which setupAlarm uses only the hour and minute in the
		// device's time zone.
		try {
			AppController.log("BackgroundServicePlayer: Start dataupdate", false, false, false);
			AppController.getInstanceWithContext(this).checkForUpdates(this, false);
			// Clearing lastUpdateFailed here means a later boot won't treat the previous run as
			// failed, since AlarmManagerReceiver reads this flag on boot.
			ProfilePreferences.getInstanceFor(this).putBoolean("lastUpdateFailed", false);

			NotificationCompat.Builder notificationCompat;
			PendingIntent contentIntent;

			NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			notificationCompat = new NotificationCompat.Builder(this, "default");

			notificationCompat.setContentTitle(getResources().getString(R.string.app_name)).setContentText(getResources().getString(R.string.menu_dataupdate)).setSmallIcon(R.drawable.ic_notify_update);

			Intent intentNotify = new Intent(this, MainActivityTV.class);
			intentNotify.setAction("DATAUPDATE");
			intentNotify.putExtra("DATAUPDATE", true);
			// INTENTID holds the start time in the SQL date format.
			intentNotify.putExtra("INTENTID", DatabaseHelper.getSqlDateFormat().format(new Date()));
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addParentStack(MainActivityTV.class);
			stackBuilder.addNextIntent(intentNotify);

			if (Build.VERSION.SDK_INT < 31)
				contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			else
				contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// The cancel action and a tap on the notification use the same PendingIntent to
			// MainActivityTV.
			notificationCompat.addAction(R.drawable.ic_notify_cancel, this.getString(R.string.cancel), contentIntent);

			notificationCompat.setContentIntent(contentIntent);

			// Progress starts at 0 of 100. The queued TaggedNotificationTasks receive this same
			// builder together with the values 20 and 100.
			notificationCompat.setProgress(100, 0, false);
			Notification notification = notificationCompat.build();
			notification.flags |= Notification.FLAG_NO_CLEAR;
			// startForeground runs before any task is queued, with notification id 1000 and
			// FLAG_NO_CLEAR, which keeps the notification through a clear-all.
			this.startForeground(1000, notification);

			try {
				ProfilePreferences.getInstanceFor(this).putString("updateError", "");
				ProfilePreferences.getInstanceFor(this).putString("updateStatus", "Started");
				ProfilePreferences.getInstanceFor(this).putString("updateStatusStart", DatabaseHelper.getDateOnlyFormat().format(new Date()));

				// MovieLocationsUpdateTask and RecordingsUpdateTask go to TaskManager; every other
				// task here goes to TaskManager2.
				TaskManager2.getInstanceForContext(this).addTask(new TaggedNotificationTask("Status Update 2", TaskPriority.BACKGROUND_MOVE, getString(R.string.update_channels), notificationCompat, 20));
				TaskManager2.getInstanceForContext(this).addTask(new EpgCheckTask(TaskPriority.BACKGROUND_MOVE, true));
				// Recording folders and recordings, as the update's content settings choose (as in BackgroundService).
				if (ProfilePreferences.getInstanceFor(this).getBoolean2("DATAUPDATE_CONTENT_MOVIELOCATIONS", false) || ProfilePreferences.getInstance().getBoolean2("check_autoupdatedirs", false))
					TaskManager.getInstanceForContext(this).addTask(new MovieLocationsUpdateTask());
				// The recordings update defaults to enabled only when AppController is not in TV
				// mode.
				if (ProfilePreferences.getInstanceFor(this).getBoolean2("DATAUPDATE_CONTENT_MOVIES", !AppController.getInstanceWithContext(this).isTvMode()))
					TaskManager.getInstanceForContext(this).addTask(new RecordingsUpdateTask("Movie Update", mode, null, true));


				// last_autoupdate is written when the tasks are queued, not when they finish. It
				// feeds the addDay step of the reschedule below and the boot checks in
				// AlarmManagerReceiver.
				ProfilePreferences.getInstanceFor(this).putString("last_autoupdate", DatabaseHelper.getSqlDateFormat().format(new Date()));

				// Notifications
				TaskManager2.getInstanceForContext(this).addTask(new TaggedNotificationTask("Status Update 9", TaskPriority.BACKGROUND_MOVE, getString(R.string.update_complete), notificationCompat, 100));
				// Stop notification
				TaskManager2.getInstanceForContext(this).addTask(new DataUpdateFinishedTask("DATA_UPDATE_FINISHED " + new Date().getTime(), TaskPriority.BACKGROUND_MOVE, false, 0));
				TaskManager2.getInstanceForContext(this).addTask(new IndexedTask("Notification stop", TaskPriority.BACKGROUND_MOVE, 1000));
			} catch (Exception e) {
				// If queuing throws, updateStatus becomes Failed and the message goes to
				// updateError; lastUpdateFailed is not set here.
				AppController.log(e.getMessage(), false, false, false);
				ProfilePreferences.getInstanceFor(this).putString("updateStatus", "Failed");
				ProfilePreferences.getInstanceFor(this).putString("updateError", e.getMessage());
			}
		} finally {
			// Set update timer, after finished
			AlarmManagerReceiver.scheduleUpdate(this, ProfilePreferences.getInstanceFor(this).getBoolean2("check_dataupdate", false), ProfilePreferences.getInstance().getString2("update_interval", "0"), (Integer.parseInt(ProfilePreferences.getInstance().getString2("update_time_tv", "10")) - 1) * 60 * 60 * 1000, true);

			// Stop service
			TaskManager.getInstanceForContext(this).addTask(new ServiceTask("Stop Service " + new Date().getTime(), mode, this));
		}

		// START_NOT_STICKY: the system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}

}
