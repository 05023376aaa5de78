/*
 * Runs a foreground Android service that refreshes app data from a receiver and shows a progress
 * notification while it works. onCreate and onStartCommand each post the notification, and
 * onStartCommand hands the start intent to a BackgroundTask on a thread pool. runDataUpdate reads
 * intent extras and profile preferences to decide which parts to refresh. It then queues work
 * tasks on TaskManager, with TaggedNotificationTasks between them that carry rising values from 10
 * to 100 and the shared notificationBuilder. Its finally block always reschedules the next alarm,
 * queues a ServiceTask holding this service and clears resumedUpdate. The static updateProgress
 * and dataUpdateRunning fields expose state outside the instance.
 */
package de.zenrotec.dreamepg;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.database.DatabaseHelper;
import app.epg2.AppController;
import app.epg2.DreamEpgConnection;
import app.model2.Bouquet;
import app.task.AutoTimerUpdateTask;
import app.task.BouquetsChangedTask;
import app.task.CleanOldEpgTask;
import app.task.CoverUpdateTask;
import app.task.DataUpdateFinishedTask;
import app.task.FreeSpaceCheckTask;
import app.task.IndexedTask;
import app.task.MovieLinkTask;
import app.task.MovieLocationsUpdateTask;
import app.task.NotificationTask;
import app.task.ProviderReloadTask;
import app.task.RecordingsUpdateTask;
import app.task.ServiceTask;
import app.task.TagsUpdateTask;
import app.task.TaggedNotificationTask;
import app.task.TaskManager;
import app.task.TaskPriority;
import app.task.TimerCleanupTask;
import app.task.TimerUpdateTask;
import app.task.WidgetRefreshTask;
import app.ui.BackgroundTask;
import app.ui.BaseActivity;
import app.ui.ProfilePreferences;

import de.zenrotec.dvbc.tv.player.R;

import java.util.ArrayList;
import java.util.Date;

public class BackgroundService extends Service {

	/**
	 * Set by runDataUpdate to the total service count of the bouquets chosen for EPG, and used as
	 * the notification's progress maximum.
	 */
	public static int updateProgress = 0;

	/**
	 * Set to true when runDataUpdate starts and to false on its skip path and in onDestroy; the
	 * normal path inside runDataUpdate leaves it true.
	 */
	public static boolean dataUpdateRunning = false;

	/**
	 * Created by showNotification and handed to the queued notification and EPG tasks, so they all
	 * change the same notification; runDataUpdate also calls it directly.
	 */
	public NotificationCompat.Builder notificationBuilder;
	/**
	 * Becomes true only after startForeground returns, so onDestroy calls stopForeground only when
	 * the service really went foreground.
	 */
	public boolean isForeground = false;

	/**
	 * Wraps the context so resources resolve in the app's chosen language; a failure is logged
	 * instead of thrown.
	 */
	@Override
	public final void attachBaseContext(Context newBase) {
		try {
			super.attachBaseContext(AppController.applyLanguage(newBase));
		} catch (Exception e) {
			AppController.logException("Exception in attachBaseContext", e);
		}
	}

	/**
	 * Builds a notification with a progress bar at 0 of 100 and makes the service foreground under
	 * id 1000; because both onCreate and onStartCommand call this, each start replaces the same
	 * notification rather than adding one.
	 */
	public final void showNotification() {

		// On Android O and later the channels must exist before a notification that names the
		// "default" channel is posted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AppController.getInstanceWithContext(this).createNotificationChannels(this);
		}
		AppController.log("BackgroundService - showNotification", false, false, false);

		try {
			notificationBuilder = new NotificationCompat.Builder(this, "default");
			try {
				notificationBuilder.setContentTitle(getResources().getString(R.string.app_name))
						.setContentText(getResources().getString(R.string.autoupdate_start_msg));

				notificationBuilder.setSmallIcon(R.drawable.ic_stat_timer);

				// Unless the controller disables it, tapping the notification or its cancel action
				// opens the main activity with action DATAUPDATE.
				if (!AppController.getInstanceWithContext(this).disableNotificationIntent) {
					Class<?> mainActivity = getMainActivityClass();

					AppController.log("BackgroundService - mainActivity: " + mainActivity.getName(), false, false,
							false);

					Intent resultIntent = new Intent(this, mainActivity);
					resultIntent.setAction("DATAUPDATE");
					resultIntent.putExtra("DATAUPDATE", true);
					// With FLAG_UPDATE_CURRENT below, a PendingIntent that already exists gets
					// these extras, so the newest timestamp is delivered.
					resultIntent.putExtra("INTENTID", DatabaseHelper.getSqlDateFormat().format(new Date()));

					// addParentStack adds the manifest parents of the activity so back navigation
					// from it behaves as from a normal launch.
					TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
					stackBuilder.addParentStack(mainActivity);
					stackBuilder.addNextIntent(resultIntent);
					// From Android S a mutability flag is required, so FLAG_IMMUTABLE is added
					// there only.
					PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
							Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT
									| PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

					notificationBuilder.addAction(R.drawable.content_cancel, getString(R.string.cancel),
							resultPendingIntent);
					notificationBuilder.setContentIntent(resultPendingIntent);

				}
				notificationBuilder.setProgress(100, 0, false);
				Notification notification = notificationBuilder.build();

				// FLAG_NO_CLEAR stops the user from clearing the progress notification while the
				// update runs.
				notification.flags |= Notification.FLAG_NO_CLEAR;

				startForeground(1000, notification);
				isForeground = true;
			} catch (Exception e) {
				// The fallback still calls startForeground with a bare notification, and it
				// replaces notificationBuilder, so later progress updates go to this bare builder.
				AppController.logException("BackgroundService showNotification error. Trying fallback.", e);
				notificationBuilder = new NotificationCompat.Builder(this, "default");

				startForeground(1000, notificationBuilder.build());
				isForeground = true;
			}

			AppController.log("BackgroundService - showNotification done", false, false, false);
		} catch (Exception e) {
			// If startForeground throws on both paths, isForeground stays false.
			AppController.logException("BackgroundService showNotification error 2", e);
		}

	}

	/**
	 * With useLauncherActivity set, resolves the package's launch activity class by name. Any
	 * failure, including a package with no launch intent, falls back to BaseActivity.
	 */
	public Class<?> getMainActivityClass() {
		boolean useCustomLauncher = AppController.getInstanceWithContext(this).useLauncherActivity;

		if (useCustomLauncher) {
			try {
				return Class
						.forName(getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent().getClassName());

			} catch (Exception e) {
				return BaseActivity.class;
			}
		} else
			return BaseActivity.class;

	}

	@Override
	public final void onCreate() {
		super.onCreate();

		// Set the Context
		AppController.getInstanceWithContext(this);

		showNotification();
	}

	/**
	 * Clears the running flag and removes the foreground notification, with true also removing it
	 * from the shade; exceptions are ignored.
	 */
	@Override
	public void onDestroy() {
		try {
			dataUpdateRunning = false;

			AppController.log("BackgroundService: Stop dataupdate", false, false, false);

			if (isForeground) {
				stopForeground(true);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppController.log("BackgroundService - onStartCommand()", false, false, false);

		showNotification();

		// The update runs on pool 0 off the main thread, while this method returns at once.
		new BackgroundTask(this, intent).executeOnExecutor(
				AppController.getInstanceWithContext(this).getThreadPool(0));

		// START_NOT_STICKY: if the system kills the service it is not recreated with a null
		// intent.
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Requires a non-null intent and a notificationBuilder from showNotification. This method only
	 * queues tasks, and TaskManager runs them. Any exception in the inner block stops further
	 * queuing, leaves tasks already queued in place and records status Failed.
	 */
	public final void runDataUpdate(boolean isConnected, boolean zapDialogOpen, Intent intent) {

		boolean autoupdate = false;
		// Every task queued here uses BACKGROUND priority.
		TaskPriority taskPriority = TaskPriority.BACKGROUND;
		boolean zapBefore = false;
		boolean zapBefore5Inactive = false;
		dataUpdateRunning = true;
		try {

			AppController.logMessage("BackgroundService: Start dataupdate");

			ProfilePreferences.getInstanceFor(this).putBoolean("lastUpdateFailed", false);
			AppController.getInstanceWithContext(this).checkForUpdates(this, false);

			try {
				// zap_before codes: "3" and "7" turn on zapBefore and zapBefore5Inactive for every
				// run; "2" and "6" do so only for autoupdate; "4" enables zapBefore only when the
				// zap dialog is open and not in TV mode.
				zapBefore = "3".equals(ProfilePreferences.getInstanceFor(this).getString2("zap_before", "0"));
				zapBefore5Inactive = "7".equals(ProfilePreferences.getInstanceFor(this).getString2("zap_before", "0"));
				// AUTO_UPDATE is read as a string extra and compared with "true", not as a boolean
				// extra.
				autoupdate = "true".equals(intent.getStringExtra("AUTO_UPDATE"));

				// These extras default to autoupdate, but for an autoupdate the preferences below
				// overwrite most of them, so the extras mainly steer manual updates.
				boolean updateBouquets = intent.getBooleanExtra("UPDATE_BOUQUETS", autoupdate);
				boolean updateTimer = intent.getBooleanExtra("UPDATE_TIMER", autoupdate);
				boolean updateEpg = intent.getBooleanExtra("UPDATE_EPG", autoupdate);
				boolean updateCover = intent.getBooleanExtra("UPDATE_COVER", false);
				boolean updateMovies = intent.getBooleanExtra("UPDATE_MOVIES",
						autoupdate && !AppController.getInstanceWithContext(this).isTvMode());
				// check_autoupdatedirs forces the movie-location update on in both manual and
				// automatic runs.
				boolean updateMovieLocations = intent.getBooleanExtra("UPDATE_MOVIELOCATIONS",
						autoupdate && !AppController.getInstanceWithContext(this).isTvMode())
						|| ProfilePreferences.getInstance().getBoolean2("check_autoupdatedirs", false);

				boolean updateMovieLinks = intent.getBooleanExtra("UPDATE_MOVIELINK",
						autoupdate && !AppController.getInstanceWithContext(this).isTvMode());
				boolean updateTags = intent.getBooleanExtra("UPDATE_TAGS",
						autoupdate && !AppController.getInstanceWithContext(this).isTvMode());
				boolean updateProvider = intent.getBooleanExtra("UPDATE_PROVIDER",
						autoupdate && !AppController.getInstanceWithContext(this).isTvMode());

				String beforeProfile = intent.getStringExtra("PROFILE_BEFORE");
				String useProfile = intent.getStringExtra("PROFILE_USED");

				AppController.logMessage("BackgroundService isConnected: " + isConnected);

				ProfilePreferences.getInstanceFor(this).putString("updateError", "");

				// Switch to the profile requested for the autoupdate
				if (autoupdate && useProfile != null && useProfile.length() > 0
						&& !AppController.getInstanceWithContext(this).isTvMode()) {
					// A non-numeric PROFILE_USED throws NumberFormatException here, which the
					// outer catch records as Failed.
					AppController.logMessage("Setting profile to use for autoupdate to: " + Integer.valueOf(useProfile));
					ProfilePreferences.getInstanceFor(this).setActiveProfile(Integer.parseInt(useProfile));
				}

				if (autoupdate) {
					updateTimer = ProfilePreferences.getInstanceFor(this).getBoolean2("DATAUPDATE_CONTENT_TIMER", true);
					updateBouquets = ProfilePreferences.getInstanceFor(this).getBoolean2("DATAUPDATE_CONTENT_BOUQUETS", true);
					updateEpg = ProfilePreferences.getInstanceFor(this).getBoolean2("DATAUPDATE_CONTENT_EPG", true);
					updateCover = ProfilePreferences.getInstanceFor(this).getBoolean2("DATAUPDATE_CONTENT_COVER", false);

					updateMovies = ProfilePreferences.getInstanceFor(this).getBoolean2("DATAUPDATE_CONTENT_MOVIES",
							!AppController.getInstanceWithContext(this).isTvMode());

					updateMovieLocations = ProfilePreferences.getInstanceFor(this).getBoolean2("DATAUPDATE_CONTENT_MOVIELOCATIONS",
							false) || ProfilePreferences.getInstance().getBoolean2("check_autoupdatedirs", false);

					updateTags = ProfilePreferences.getInstanceFor(this).getBoolean2("DATAUPDATE_CONTENT_TAGS",
							!AppController.getInstanceWithContext(this).isTvMode());
					updateProvider = ProfilePreferences.getInstanceFor(this).getBoolean2("DATAUPDATE_CONTENT_PROVIDER", false);
				}

				ProfilePreferences.getInstanceFor(this).putString("updateStatus", "Started");
				ProfilePreferences.getInstanceFor(this).putString("updateStatusStart",
						DatabaseHelper.getDateOnlyFormat().format(new Date()));

				if (!zapBefore && autoupdate)
					zapBefore = "2".equals(ProfilePreferences.getInstanceFor(this).getString2("zap_before", "0"));

				if (!zapBefore5Inactive && autoupdate)
					zapBefore5Inactive = "6".equals(ProfilePreferences.getInstanceFor(this).getString2("zap_before", "0"));

				if (!zapBefore && zapDialogOpen)
					zapBefore = "4".equals(ProfilePreferences.getInstanceFor(this).getString2("zap_before", "0"))
							&& !AppController.getInstanceWithContext(this).isTvMode();

				// A resumed autoupdate never zaps; the flag is cleared in the finally block so the
				// next run behaves normally.
				if (autoupdate && ProfilePreferences.getInstanceFor(this).getBoolean2("resumedUpdate", false)) {
					AppController.logMessage("Ignoring zap before because resumed update");
					zapBefore = false;
					zapBefore5Inactive = false;
				}

				boolean failedProfile = false;

				if (isConnected) {
					try {
						// In this branch isConnected is true, so only isChanged() decides. When it
						// is set on an autoupdate, outside TV mode the active profile is reset to
						// 0 and the flag cleared.
						if (autoupdate && (ProfilePreferences.getInstanceFor(this).isChanged() || !isConnected)) {
							AppController.logMessage(
									"Ignoring Offline state Offline: " + ProfilePreferences.getInstanceFor(this).isChanged());

							if (!AppController.getInstanceWithContext(this).isTvMode()) {
								ProfilePreferences.getInstanceFor(this).setActiveProfile(0);
							}

							ProfilePreferences.getInstanceFor(this).setChanged(false);
						}
						// check_autoupdate_onlystandard defaults to true, so an autoupdate is
						// skipped whenever the active profile is not 0 after the reset above.
						if (autoupdate && (ProfilePreferences.getInstanceFor(this)
								.getBoolean2("check_autoupdate_onlystandard", true)
								&& ProfilePreferences.getInstanceFor(this).getActiveProfile() != 0)) {
							AppController.logMessage("Skipping autoupdate because not connected to default profile: "
									+ ProfilePreferences.getInstanceFor(this).getActiveProfile() + " Offline: "
									+ ProfilePreferences.getInstanceFor(this).isChanged());

							if (ProfilePreferences.getInstanceFor(this).isChanged()) {
								ProfilePreferences.getInstanceFor(this).putString("updateStatus", "Skipped (Offline)");
							} else {
								ProfilePreferences.getInstanceFor(this).putString("updateStatus", "Skipped (Profile)");

							}
							failedProfile = true;
						}
					} catch (Exception e) {
						// A preference error here records Failed but leaves failedProfile false,
						// so the update still goes ahead.
						ProfilePreferences.getInstanceFor(this).putString("updateStatus", "Failed");
						ProfilePreferences.getInstanceFor(this).putString("updateError", e.getMessage());
					}
				} else {
					// We are not connected, skip!
					failedProfile = true;
				}

				// Skip path: queues a finish task with zap false and profile -1, releases wake
				// locks, and flags lastUpdateFailed only for autoupdates. The return still runs
				// the finally block.
				if (failedProfile) {
					AppController.logMessage("Not connected to receiver. Skipping update.");
					TaskManager.getInstanceForContext(this).addTask(
							new DataUpdateFinishedTask("DATA_UPDATE_FINISHED " + new Date().getTime(), taskPriority, false, -1));
					AppController.getInstanceWithContext(this).releaseWakeLocks();
					if (autoupdate)
						ProfilePreferences.getInstanceFor(this).putBoolean("lastUpdateFailed", true);
					dataUpdateRunning = false;
					return;
				}

				boolean zap = false;

				// zap records whether the power-state call succeeded; it is passed to every EPG
				// task and to the finish task.
				if (zapBefore && zapDialogOpen) {
					try {
						DreamEpgConnection.getInstance().setPowerState(5);
						zap = true;
					} catch (Exception e) {
						ProfilePreferences.getInstanceFor(this).putString("updateError", e.getMessage());
					}
				}

				TaskManager.getInstanceForContext(this).addTask(new TaggedNotificationTask("Status Update 1", taskPriority,
						getString(R.string.update_bq), notificationBuilder, 10));

				// TV mode always refreshes bouquets, whatever the extras or preferences say.
				if (updateBouquets || AppController.getInstanceWithContext(this).isTvMode()) {
					TaskManager.getInstanceForContext(this)
							.addTask(new BouquetsChangedTask(taskPriority, "Bouquet Update", false));
				}

				TaskManager.getInstanceForContext(this).addTask(new TaggedNotificationTask("Status Update 2", taskPriority,
						getString(R.string.update_channels), notificationBuilder, 20));

				if (updateEpg) {
					TaskManager.getInstanceForContext(this).addTask(new CleanOldEpgTask());

					// EPG
					ArrayList<String> epgDetails = new ArrayList<String>();

					// Only autoupdates read the stored bouquet list. "#31#" inside an entry
					// becomes a comma after the split, so "News#31# Sports,Movies" yields "News,
					// Sports" and "Movies". The default "ALL" picks every bouquet. Manual runs
					// select bouquets by boolean extras keyed by title.
					if (autoupdate) {
						String[] details = ProfilePreferences.getInstanceFor(this)
								.getString2("DATAUPDATE_CONTENT_EPG_DETAILS", "ALL").split(",");

						for (String detail : details)
							epgDetails.add(detail.replace("#31#", ","));
					}

					ArrayList<Bouquet> tvGroups = (ArrayList<Bouquet>) AppController.getInstanceWithContext(this).getBouquets();

					// First pass sums services of the chosen bouquets: two chosen bouquets with 40
					// and 25 services give 65, the progress maximum.
					int statusCounter = 0;

					for (Bouquet bouquet : tvGroups) {

						if (intent.getBooleanExtra(bouquet.getTitle(), false)
								|| epgDetails.contains(bouquet.getTitle())
								|| epgDetails.contains("ALL")) {
							ArrayList<?> services = bouquet.getServicesWithoutMarker();
							statusCounter = statusCounter + services.size();
						}
					}

					updateProgress = statusCounter;

					AppController.getInstanceWithContext(this).runDeferred(statusCounter, "START_DATA_UPDATE");
					notificationBuilder.setContentTitle(getString(R.string.update_channels));
					notificationBuilder.setProgress(updateProgress, 0, false);
					// Each EPG task gets -1, or 20 in TV mode.
					int priority = -1;

					if (AppController.getInstanceWithContext(this).isTvMode())
						priority = 20;

					for (Bouquet bouquet : tvGroups) {
						// The shared counter is reset on every iteration, also for bouquets that
						// are not selected.
						TaskManager.epgCounter = 0;
						if (intent.getBooleanExtra(bouquet.getTitle(), false) || epgDetails.contains(bouquet.getTitle())
								|| epgDetails.contains("ALL"))
							TaskManager.getInstanceForContext(this).addTask(new NotificationTask(
									"EPG Update " + bouquet.getTitle(), bouquet, zapBefore, zapBefore5Inactive, zap,
									notificationBuilder, priority));
					}

					TaskManager.getInstanceForContext(this).addTask(new WidgetRefreshTask());
				}

				// The timer stage notification is queued only outside standard mode.
				if (!AppController.getInstanceWithContext(this).isStandardMode())

					TaskManager.getInstanceForContext(this).addTask(new TaggedNotificationTask("Status Update 3", taskPriority,
							getString(R.string.update_timer), notificationBuilder, 50));

				// The timestamp is written when the tasks are queued, not when they finish.
				if (autoupdate)
					ProfilePreferences.getInstanceFor(this).putString("last_autoupdate",
							DatabaseHelper.getSqlDateFormat().format(new Date()));

				if (autoupdate && ProfilePreferences.getInstance().getBoolean2("check_timercleanup", false))
					TaskManager.getInstanceForContext(this).addTask(new TimerCleanupTask());

				// AutoTimerUpdateTask needs a timer update, check_autotimer (default true) and a
				// mode other than TV.
				if (updateTimer) {
					TaskManager.getInstanceForContext(this).addTask(new TimerUpdateTask(taskPriority));
					if (ProfilePreferences.getInstance().getBoolean2("check_autotimer", true)
							&& !AppController.getInstanceWithContext(this).isTvMode()) {
						TaskManager.getInstanceForContext(this).addTask(new AutoTimerUpdateTask());
					}
				}

				TaskManager.getInstanceForContext(this).addTask(new TaggedNotificationTask("Status Update 4", taskPriority,
						getString(R.string.update_recordings), notificationBuilder, 70));

				if (autoupdate)
					TaskManager.getInstanceForContext(this)
							.addTask(new IndexedTask("Notification stop auto update", taskPriority, 222));

				// NO_MOVIES_UPDATE suppresses both movie-location and recording updates, even when
				// preferences enable them.
				if (updateMovieLocations && !intent.getBooleanExtra("NO_MOVIES_UPDATE", false))
					TaskManager.getInstanceForContext(this).addTask(new MovieLocationsUpdateTask());

				if (updateMovies && !intent.getBooleanExtra("NO_MOVIES_UPDATE", false))
					TaskManager.getInstanceForContext(this)
							.addTask(new RecordingsUpdateTask("Movie Update", taskPriority, null, true));

				TaskManager.getInstanceForContext(this).addTask(new TaggedNotificationTask("Status Update 5", taskPriority,
						getString(R.string.update_tags), notificationBuilder, 80));

				if (updateTags)
					TaskManager.getInstanceForContext(this).addTask(new TagsUpdateTask("Tags Update", taskPriority));

				TaskManager.getInstanceForContext(this).addTask(new TaggedNotificationTask("Status Update 6", taskPriority,
						getString(R.string.update_cover), notificationBuilder, 90));

				if (updateCover)
					TaskManager.getInstanceForContext(this).addTask(new CoverUpdateTask());

				TaskManager.getInstanceForContext(this).addTask(new TaggedNotificationTask("Status Update 8", taskPriority,
						getString(R.string.update_recordings), notificationBuilder, 95));

				// Flags follow from the other updates: timers on, movies off and EPG on give
				// (true, true, false).
				if (updateMovieLinks)
					TaskManager.getInstanceForContext(this).addTask(new MovieLinkTask(taskPriority, updateTimer || updateMovies,
							updateEpg || updateMovies, false));

				TaskManager.getInstanceForContext(this).addTask(new TaggedNotificationTask("Status Update 9", taskPriority,
						getString(R.string.update_complete), notificationBuilder, 100));

				if (updateProvider)
					TaskManager.getInstanceForContext(this)
							.addTask(new ProviderReloadTask("Provider Update", taskPriority));

				// -1 means no previous profile; a non-numeric PROFILE_BEFORE throws, so the finish
				// task is not queued and status becomes Failed.
				int beforeUpdateProfile = -1;

				if (beforeProfile != null && beforeProfile.length() > 0)
					beforeUpdateProfile = Integer.parseInt(beforeProfile);

				TaskManager.getInstanceForContext(this).addTask(new DataUpdateFinishedTask(
						"DATA_UPDATE_FINISHED " + new Date().getTime(), taskPriority, zap, beforeUpdateProfile));

				// movie_freespace "-1" turns off the free-space check; it defaults to "10".
				if (!ProfilePreferences.getInstance().getString2("movie_freespace", "10").equals("-1")
						&& !AppController.getInstanceWithContext(this).isTvMode()) {
					TaskManager.getInstanceForContext(this).addTask(new FreeSpaceCheckTask());
				}

				if (AppController.getInstanceWithContext(this).isTvMode()) {
					TaskManager.getInstanceForContext(this).addTask(new IndexedTask("Notification stop", taskPriority, 1000));
				}

			} catch (Exception e) {
				AppController.logMessage(e.getMessage());
				ProfilePreferences.getInstanceFor(this).putString("updateStatus", "Failed");
				ProfilePreferences.getInstanceFor(this).putString("updateError", e.getMessage());
			}
		} finally {
			// Runs on every path, including the skip return and failures: schedules the next
			// automatic run from current preferences and queues a ServiceTask that holds this
			// service.
			AlarmManagerReceiver.scheduleUpdate(this,
					ProfilePreferences.getInstanceFor(this).getBoolean2("check_dataupdate", false),
					ProfilePreferences.getInstance().getString2("update_interval", "0"),
					ProfilePreferences.getInstanceFor(this).getLong2("update_time", 0), autoupdate);
			TaskManager.getInstanceForContext(this)
					.addTask(new ServiceTask("Stop Service " + new Date().getTime(), taskPriority, this));
			ProfilePreferences.getInstanceFor(this).putBoolean("resumedUpdate", false);
		}

	}
}
