/*
 * Foreground service that hosts the built-in web server and reacts to AppController events.
 * onCreate and onStartCommand both ask for the foreground notification, and onStartCommand starts
 * a WebRequestHandler held in a static field when none is alive. As a property listener it
 * forwards received download URLs to PreferenceBridge, turns START_RECORDING into a
 * RecordToFileTask on TaskManager2 and turns STOP_RECORDING into a cancel flag on
 * RecordingDownloader. It registers in onCreate and unregisters in onDestroy.
 */
package de.zenrotec.dreamepg;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.epg2.AppController;
import app.model2.BouquetEntry;
import app.task.RecordToFileTask;
import app.task.TaskManager2;
import app.timers.TimerItem;
import app.ui.ProfilePreferences;
import app.ui.RecordingDownloader;
import app.webserver.WebRequestHandler;

import de.zenrotec.dvbc.tv.player.R;

import app.logging.Logger2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import app.bridge.PreferenceBridge;

public class WebService extends Service implements PropertyChangeListener {

    /**
     * Static, so one server is shared across service instances. onStartCommand replaces it only
     * when it is null or no longer alive.
     */
    public static WebRequestHandler webServer;
    /**
     * Keeps a second startForeground call from being made. onStartCommand clears it at its end, so
     * the next start command posts the notification again.
     */
    public boolean foregroundStarted = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void startForegroundNotification() {
        boolean newVersion = android.os.Build.VERSION.SDK_INT >= 26;

        if (newVersion) {
            AppController.getInstanceWithContext(this).createNotificationChannels(this);
        }

        // On first start, the call from onCreate posts the notification and the call from
        // onStartCommand only logs. After onStartCommand clears the flag, each later start command
        // posts it again.
        if (!foregroundStarted) {

            foregroundStarted = true;
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "default");
            try {
                mBuilder.setContentTitle(getResources().getString(R.string.app_name)).setContentText(getResources().getString(R.string.webinterface));
                mBuilder.setSmallIcon(R.drawable.ic_notify_webservice);
                // API 31 and up need a mutability flag, so FLAG_IMMUTABLE is added there. Tapping
                // the notification opens MainActivityTV.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivityTV.class), android.os.Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);
                android.app.Notification notification = mBuilder.build();

                // If building or posting the notification throws, the exception is logged and
                // foregroundStarted stays true.
                this.startForeground(1001, notification);
                AppController.log("WebService start foreground", false, false, false);
            } catch (Exception e) {
                AppController.logException("Exception starting foreground", e);
            }

        } else {
            AppController.log("WebService ignore foreground", false, false, false);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppController.log("WebService onCreate", false, false, false);
        startForegroundNotification();
        AppController.getInstanceWithContext(this).addListenerUnique(this);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startid) {

        AppController.log("WebService start", false, false, false);

        startForegroundNotification();

        // Start the server unless it is already running
        if (webServer == null || !webServer.isAlive()) {
            AppController.log("Starting webservice", false, false, false);
            webServer = new WebRequestHandler(getApplicationContext());
            try {
                // If start throws IOException, the error is logged, the started message is still
                // logged, and webServer keeps that instance.
                webServer.start();
            } catch (IOException ioe) {
                AppController.log("ERROR starting webservice " + ioe.getMessage(), false, false, false);

            }
            AppController.log("Webservice started", false, false, false);
        }

        ProfilePreferences.getInstanceFor(this);
        foregroundStarted = false;
        // START_STICKY lets the system restart the service after it is killed, possibly with a
        // null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        AppController.log("WebService destroy", false, false, false);
        // This pairs with the addListenerUnique call in onCreate.
        AppController.getInstanceWithContext(this).removePropertyChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void propertyChange(final PropertyChangeEvent arg0) {
        // The event's new value must be a BouquetEntry; its url and fileName are passed to
        // PreferenceBridge.
        if ("DOWNLOAD_URL_RECEIVED".equals(arg0.getPropertyName())) {
            PreferenceBridge.getInstance(this).addUrl(((BouquetEntry) arg0.getNewValue()).url, ((BouquetEntry) arg0.getNewValue()).fileName);
        } else if ("START_RECORDING".equals(arg0.getPropertyName())) {

            // The new value must be a TimerItem. Its timer entry is turned into a stream URL by
            // TVVideoActivity.buildStreamUrl with both flags false, and the download is queued as
            // a RecordToFileTask named after the item's label.
            TimerItem item = (TimerItem) arg0.getNewValue();

            AppController.getInstanceWithContext(this).log("Recording: Received recording event for " + item.getLabel(), false, false, false);

            String streamURL = TVVideoActivity.buildStreamUrl(this, false, false, item.toTimerEntry());
            RecordToFileTask recordToFileTask = new RecordToFileTask("Start recording download " + item.getLabel(), streamURL, item);
            TaskManager2.getInstanceForContext(this).addTask(recordToFileTask);
        } else if ("STOP_RECORDING".equals(arg0.getPropertyName())) {
            TimerItem item = (TimerItem) arg0.getNewValue();

            AppController.getInstanceWithContext(this);
            Logger2.log(new StringBuilder("Recording: Received stop recording event for "), item.title, false, false, false);

            // Stopping only sets the static cancelRequested flag on RecordingDownloader. The item
            // is used for the log line alone, so the flag is not tied to any one recording.
            RecordingDownloader.cancelRequested = true;
        }
    }


}
