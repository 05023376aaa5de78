/*
 * Runs the download queue as a started Android service kept in the foreground. Each start
 * registers the service as a property-change listener on the shared AppController, posts an
 * ongoing progress notification, then calls processQueue. processQueue marks each queued entry
 * with priority 1, saves and announces it, and hands it to the TaskManager as a RecordingMoveTask.
 * It then reloads the table and stops the service once no entry with priority 0 or 1 remains.
 * DOWNLOAD_CHECK_STATUS events rerun that queue pass, and onDestroy unregisters the listener and
 * releases recording locks.
 */
package app.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.epg2.AppController;
import app.model2.FileInfo;
import app.task.RecordingMoveTask;
import app.task.TaskManager;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

public abstract class AbstractDownloadService extends Service implements PropertyChangeListener {

	/**
	 * Set only after a startForeground call succeeds. onDestroy and processQueue call
	 * stopForeground only while it is true, and processQueue calls stopSelf only then too.
	 */
	public boolean isForeground = false;

	/**
	 * Returning null gives binding clients no interface, so work arrives only through
	 * onStartCommand.
	 */
	@Override
	public final IBinder onBind(Intent intent) {
		// Used only in case of bound services. 
		return null;
	}
	
	@Override
	public final void onDestroy() {
		AppController.log("Download: onDestroy()", false, false, false);
		// Unregistered first, so property events that arrive during teardown no longer reach
		// propertyChange.
		AppController.getInstanceWithContext(this).removePropertyChangeListener(this);

		AppController.log("Download: Stopping", false, false, false);
		AppController.getInstanceWithContext(this).releaseRecordingLocks();
		if (isForeground)
			stopForeground(true);

		super.onDestroy();
	}
	
	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		AppController.log("FetchDownloadService: onStartCommand", false, false, false);
		// Reset on every start, so if both startForeground attempts below fail, it stays false.
		isForeground = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Notification channels exist only from API 26 (O). On older releases,
			// NotificationCompat ignores the "default" channel id given to the builder.
			AppController.getInstanceWithContext(this).createNotificationChannels(this);
		}
		AppController.getInstanceWithContext(this).addListenerUnique(this);

		try {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default");
			builder.setContentTitle(getResources().getString(R.string.downloading_file)).setContentText("")
					.setSmallIcon(R.drawable.ic_status_download_notification);
			Intent notificationIntent = new Intent(this, MainActivityTV.class);
			// Tapping the notification opens MainActivityTV with both the action and the boolean
			// extra set to DOWNLOAD.
			notificationIntent.putExtra("DOWNLOAD", true);
			notificationIntent.setAction("DOWNLOAD");

			// TaskStackBuilder adds MainActivityTV's declared parent activities, so Back from the
			// opened screen follows the app hierarchy.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addParentStack(MainActivityTV.class);
			stackBuilder.addNextIntent(notificationIntent);

			int flag = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				// From Android 12 (S) every PendingIntent must state its mutability.
				// FLAG_UPDATE_CURRENT makes an existing intent with request code 0 take the new
				// extras.
				flag |= PendingIntent.FLAG_IMMUTABLE;
			}
			PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, flag);

			builder.setContentIntent(pendingIntent);
			// A max of 0 with indeterminate set to true shows an animated bar with no percentage.
			builder.setProgress(0, 0, true);
			Notification notification = builder.build();
			// FLAG_NO_CLEAR keeps the notification from being removed when the user clears all
			// notifications.
			notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
			AppController.log("FetchDownloadService: startForeground", false, false, false);
			// Both branches use the same id, 2000, so the fallback notification replaces this one
			// rather than adding a second.
			startForeground(2000, notification);
			isForeground = true;
		} catch (Exception ex) {
			AppController.logException("FetchDownloadService: startForeground ERROR", ex);
			// The fallback is a bare notification with no title, icon or intent, still tried so
			// the service can enter the foreground. A second failure is swallowed and isForeground
			// stays false.
			try {
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default");
				Notification notification = builder.build();
				startForeground(2000, notification);
				isForeground = true;
			} catch (Exception ex2) {
				// ignore
			}
		}

		// Runs even when no foreground notification could be posted.
		processQueue();

		// With START_NOT_STICKY, a killed process does not get the service recreated until another
		// start intent arrives.
		return Service.START_NOT_STICKY;
	}

	public final void processQueue() {
		ArrayList<Integer> pending = new ArrayList<Integer>();
		// The database is queried with status list {0}, yet the loop still skips any returned
		// entry whose priority is not 0 or 1.
		pending.add(0);
		ArrayList<FileInfo> downloads = AppController.getInstanceWithContext(this).database.loadDownloads(pending);
		for (FileInfo next : downloads) {
			if (next.getPriority() != 0 && next.getPriority() != 1)
				continue;

			// Priority is set to 1 and saved before the task is queued; the second pass below
			// counts entries at 0 or 1 as still running.
			next.priority = 1;
			AppController.getInstanceWithContext(this).database.updateDownload(next);
			AppController.getInstanceWithContext(this).runDeferred(next, "DOWNLOAD_ADDED");

			// Splits the path at its last slash: "/media/hdd/movie/a.ts" gives destination
			// "/media/hdd/movie" and source "a.ts". A path without a slash leaves both equal to
			// the full path.
			String source = next.path;
			String destination = source;
			if (source.contains("/"))
				destination = source.substring(0, source.lastIndexOf("/"));

			if (source.contains("/"))
				source = source.substring(source.lastIndexOf("/") + 1);

			// The last argument is true when AppController is in local mode or uses an IPTV
			// backend.
			TaskManager.getInstanceForContext(this).addTask(new RecordingMoveTask("Start download " + source, source, destination, next.description, next, AppController.getInstanceWithContext(this).localMode || AppController.getInstanceWithContext(this).isIptvBackend));
		}

		boolean running = false;
		// The second query reloads entries for statuses 0 and 1, so this call sees the priority
		// changes just saved above.
		ArrayList<Integer> status = new ArrayList<Integer>();
		status.add(0);
		status.add(1);
		downloads = AppController.getInstanceWithContext(this).database.loadDownloads(status);

		// Stop the service if there is nothing left to download
		for (FileInfo next : downloads) {
			if (next.getPriority() == 0 || next.getPriority() == 1) {
				running = true;
				break;
			}
		}

		// With nothing left, locks are released and the service leaves the foreground. stopSelf is
		// reached only while isForeground is true.
		if (!running) {
			AppController.log("Download: Stopping service as no running state detected.", false, false, false);

			AppController.log("Download: Stopping", false, false, false);
			AppController.getInstanceWithContext(this).releaseRecordingLocks();
			if (isForeground)
				stopForeground(true);

			if (isForeground)
				stopSelf();
		}
	}

	@Override
	public final void propertyChange(PropertyChangeEvent pvt) {
		String propName = pvt.getPropertyName();
		if ("DELETE_DOWNLOAD".equals(propName)) {

			// A DELETE_DOWNLOAD event carries the FileInfo as its new value, and the row is
			// deleted by its path. Property names other than the two checked here are ignored.
			FileInfo fi = (FileInfo) pvt.getNewValue();
			AppController.getInstanceWithContext(this).database.deleteDownload(fi.path);

		} else if ("DOWNLOAD_CHECK_STATUS".equals(propName)) {
			processQueue();
		}
	}
}
