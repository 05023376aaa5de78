/*
 * Foreground service that hosts recordings. Each start command that has an intent reads the
 * TIMER_ID, FILENAME, DIRECTORY and URI extras and runs a RecordingTask on AppController's thread
 * pool 0. The foregroundStarted flag keeps startForeground from running twice in a row. The
 * service registers as a property-change listener on AppController in onCreate and unregisters in
 * onDestroy. While registered, "RECORDING_TIMER_UPDATED" events swap the timer held by the current
 * downloader. START_STICKY asks the system to recreate the service after it is killed, and then
 * the intent may be null.
 */
package de.zenrotec.dreamepg;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.epg2.AppController;
import app.timers.TimerItem;
import app.ui.ProfilePreferences;
import app.ui.RecordingDownloader;
import app.ui.RecordingTask;
import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class RecordingService extends Service implements PropertyChangeListener {
	public static final int DEFAULT_ID = 0;

	/**
	 * Stays null until assigned from outside this class; propertyChange checks for null before
	 * using it.
	 */
	public RecordingDownloader downloader;
	/**
	 * Set when startForeground has been called; while true, further calls only log.
	 */
	public boolean foregroundStarted = false;

	/**
	 * Creates a notification for the recordings.
	 */
	public void startForegroundNotification() {
		// Channels are created on Android 8 (O) and later on every call, before the "default"
		// channel is used, because notifications there require an existing channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creates the notification channels
			AppController.getInstanceWithContext(this).createNotificationChannels(this);
		}

		if (!foregroundStarted) {
			foregroundStarted = true;

			final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default"); // $NON-NLS-1$

			try {
				builder.setContentTitle(getResources().getString(R.string.app_name)).setContentText(getResources().getString(R.string.recording_service));

				builder.setSmallIcon(R.drawable.ic_notify_recording);

				PendingIntent contentPendingIntent = null;
				Intent appInfo = new Intent(this, MainActivityTV.class);

				int flags = PendingIntent.FLAG_UPDATE_CURRENT;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					flags |= PendingIntent.FLAG_IMMUTABLE;
				}

				contentPendingIntent = PendingIntent.getActivity(this, 0, appInfo, flags);
				builder.setContentIntent(contentPendingIntent);

				// Foreground notification ID 1000 is fixed; Android requires a non-zero ID for
				// startForeground.
				startForeground(1000, builder.build());

				AppController.log("Recording service start foreground", false, false, false); // $NON-NLS-1$
			} catch (Exception e) {
				AppController.logException("Exception starting recording service foreground", e); // $NON-NLS-1$
			}
		} else {
			AppController.log("RecordingService ignore foreground", false, false, false); // $NON-NLS-1$
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		AppController.getInstanceWithContext(this);
		AppController.log("Recording: RecordingService onCreate", false, false, false); // $NON-NLS-1$
		// onCreate goes foreground first; the startForegroundNotification call in the first
		// onStartCommand then only logs, because the flag is already set.
		startForegroundNotification();
		AppController.getInstanceWithContext(this).addListenerUnique(this);
	}

	@Override
	public void onDestroy() {
		AppController.log("RecordingService destroy", false, false, false); // $NON-NLS-1$

		AppController.getInstanceWithContext(this).removePropertyChangeListener(this);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppController.log("RecordingService start " + intent, false, false, false); // $NON-NLS-1$

		startForegroundNotification();

		if (intent == null) {
			// A null intent comes from a sticky restart; the service stays in the foreground but
			// starts no recording.
			return START_STICKY;
		}

		ProfilePreferences.getInstanceFor(this);
		// The flag is reset only after an intent arrives, so the next start command calls
		// startForeground again; after a null-intent restart the flag stays set.
		foregroundStarted = false;

		// Recording directly via intent, dispatch
		String timerId = intent.getStringExtra("TIMER_ID"); // $NON-NLS-1$
		String fileName = intent.getStringExtra("FILENAME"); // $NON-NLS-1$
		String directory = intent.getStringExtra("DIRECTORY"); // $NON-NLS-1$
		String uri = intent.getStringExtra("URI"); // $NON-NLS-1$

		AppController.log("RecordingService start received " + timerId + "/" + fileName + "/" + directory + "/" + uri, false, false, false); // $NON-NLS-1$

		RecordingTask globalRecordingTask = new RecordingTask(this, timerId, fileName, directory, uri);
		// The task runs on the pool, and onStartCommand returns at once; the empty String array is
		// the task's argument list.
		globalRecordingTask.executeOnExecutor(AppController.getInstanceWithContext(getApplicationContext()).getThreadPool(0), new String[0]);

		return START_STICKY;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Update the timer of the running download
		if ("RECORDING_TIMER_UPDATED".equals(event.getPropertyName())) { // $NON-NLS-1$
			if (downloader != null) {
				// The event's new value must be a TimerItem; it replaces the downloader's event
				// while the download runs.
				this.downloader.event = (TimerItem)event.getNewValue();
			}
		}
	}
}
