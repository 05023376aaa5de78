/*
 * Foreground service that starts a timeshift download from the string extras of its start intent.
 * It posts an ongoing, indeterminate download notification and queues a DirectoryMoveTask on
 * TaskManager2 with the file name, directory and URI. Then, even if queuing throws, it replaces
 * any pending task named Stop Timeshiftservice on TaskManager with a fresh ServiceTask of that
 * name. The system does not restart it after it is killed.
 */
package de.zenrotec.dreamepg;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.epg2.AppController;
import app.task.DirectoryMoveTask;
import app.task.ServiceTask;
import app.task.TaskManager;
import app.task.TaskManager2;
import app.task.TaskPriority;

import de.zenrotec.dvbc.tv.player.R;

public class TimeshiftService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Because START_NOT_STICKY is returned, the system does not restart this service with a
        // null intent, so the extras are read straight from a real start intent.
        String url = intent.getStringExtra("URI");
        String directory = intent.getStringExtra("DIRECTORY");
        String filename = intent.getStringExtra("FILENAME");
        String size = intent.getStringExtra("SIZE");
        String intentID = intent.getStringExtra("ID");

        TaskPriority taskPriority = TaskPriority.BACKGROUND_MOVE;

        boolean newVersion = android.os.Build.VERSION.SDK_INT >= 26;

        // On API 26 and up the notification channels must exist before a notification on the
        // default channel can be shown.
        if (newVersion) {
            AppController.getInstanceWithContext(this).createNotificationChannels(this);
        }

        try {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "default");

            mBuilder.setContentTitle(getResources().getString(R.string.downloading_file))
                    .setContentText("").setSmallIcon(R.drawable.ic_notify_download);

            // Tapping the notification opens MainActivityTV with the DOWNLOAD action and the ID
            // passed twice: once as given and once joined to an empty string. A null ID therefore
            // arrives in INTENTID as the text null.
            Intent resultIntent = new Intent(this, MainActivityTV.class);
            resultIntent.putExtra("DOWNLOAD", true);
            resultIntent.putExtra("ID", intentID);
            resultIntent.putExtra("INTENTID", "" + intentID);
            resultIntent.setAction("DOWNLOAD");

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MainActivityTV.class);
            stackBuilder.addNextIntent(resultIntent);
            // API 31 and up require an explicit mutability flag, so FLAG_IMMUTABLE is added there.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            android.os.Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);
            // Progress 0 of 0 with indeterminate set shows a running bar with no percentage.
            mBuilder.setProgress(0, 0, true);
            android.app.Notification notification = mBuilder.build();
            // FLAG_NO_CLEAR keeps the notification from being removed by clearing all
            // notifications.
            notification.flags |= android.app.Notification.FLAG_NO_CLEAR;
            // Id 2000 differs from the 1001 used by WebService, so both foreground notifications
            // can be shown at once.
            startForeground(2000, notification);
        } catch (Exception e) {
        }

        try {

            try {
                Long.valueOf(size).longValue();
            } catch (Exception e) {
            }

            AppController.log("Starting timeshift", false, false, false);

            DirectoryMoveTask moveTask = new DirectoryMoveTask("Start timeshift download " + filename, filename, directory, url);
            TaskManager2.getInstanceForContext(this).addTask(moveTask);

        } finally {
            // Removing by name before adding keeps a single Stop Timeshiftservice task queued even
            // when the service is started several times.
            TaskManager.getInstanceForContext(this).removeTask("Stop Timeshiftservice");
            ServiceTask serviceTask = new ServiceTask("Stop Timeshiftservice", taskPriority, this);
            TaskManager.getInstanceForContext(this).addTask(serviceTask);
        }
        return START_NOT_STICKY;
    }


}
