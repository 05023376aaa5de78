/*
 * Foreground service that moves or downloads a single file. It reads the URI, DIRECTORY, FILENAME,
 * SIZE and ID extras, shows an indeterminate notification and hands the work to a FileMoveTask on
 * TaskManager. Every start then queues a ServiceTask named "Stop DownloadService" after that task.
 */
package de.zenrotec.dreamepg;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.task.FileMoveTask;
import app.task.ServiceTask;
import app.task.TaskManager;
import app.task.TaskPriority;
import app.ui.BaseActivity;

import de.zenrotec.dvbc.tv.player.R;

public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent i) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String uriString = intent.getStringExtra("URI");
		String savePathString = intent.getStringExtra("DIRECTORY");
		String filenameString = intent.getStringExtra("FILENAME");
		String sizeString = intent.getStringExtra("SIZE");
		String idString = intent.getStringExtra("ID");

		TaskPriority mode = TaskPriority.BACKGROUND_MOVE;

		// Notification failures are swallowed, so the file task is still queued even if
		// startForeground fails.
		try {
			NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(this, "default");
			notificationCompat.setContentTitle(this.getResources().getString(R.string.downloading_file)).setContentText("").setSmallIcon(R.drawable.ic_notify_download);

			Intent intentNotify = new Intent(this, BaseActivity.class);
			intentNotify.putExtra("DOWNLOAD", true);
			intentNotify.putExtra("ID", idString);
			intentNotify.putExtra("INTENTID", idString + "");

			intentNotify.setAction("DOWNLOAD");
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addParentStack(BaseActivity.class);
			stackBuilder.addNextIntent(intentNotify);

			// Tapping the notification opens BaseActivity with DOWNLOAD and the ID extra; from API
			// 31 FLAG_IMMUTABLE is required.
			PendingIntent contentIntent = null;
			if (Build.VERSION.SDK_INT < 31)
				contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			else
				contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			notificationCompat.setContentIntent(contentIntent);

			notificationCompat.setProgress(0, 0, true);

			Notification notification = notificationCompat.build();
			notification.flags |= Notification.FLAG_NO_CLEAR;
			this.startForeground(2000, notification);
		} catch (Exception e) {
		}

		try {
			long size = 0;
			try {
				// A missing or non-numeric SIZE leaves size at 0 instead of failing the start.
				size = Long.parseLong(sizeString);
			} catch (Exception e) {
			}

			TaskManager.getInstanceForContext(this).addTask(new FileMoveTask("Service download " + filenameString, filenameString, savePathString, uriString, size));
		} finally {
			// Removing any queued stop task first keeps just one, added after this start's
			// FileMoveTask, even when the service is started repeatedly.
			TaskManager.getInstanceForContext(this).removeTask("Stop DownloadService");
			TaskManager.getInstanceForContext(this).addTask(new ServiceTask("Stop DownloadService", mode, this));
		}

		// START_NOT_STICKY: the system won't recreate the service with a null intent after killing
		// it.
		return START_NOT_STICKY;
	}

}
