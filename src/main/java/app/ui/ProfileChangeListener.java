/*
 * Reacts to app-wide property events by starting connection checks and then applies their results.
 * propertyChange starts a CheckConnectionTask for PROFILE_CHANGE_REQUESTED, cancelling the
 * previous task while checkInProgress is set, and delays a TaskRunnable by five seconds on WiFi
 * events; the task later calls onConnectionCheckTaskCompleted on the UI thread. That handler
 * publishes power-state and profile events, shows an error dialog for failed checks when asked,
 * updates ActiveProfileHolder.activeProfile, and after a success with no earlier pending change
 * queues offline timers, retries a missed data update and schedules receiver-switch and
 * timer-update tasks. profileId and checkTask are shared with the running task.
 */
package app.ui;

import app.dialogs.DismissClickListener;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import app.background.TaskRunnable;
import app.epg2.AppController;
import app.epg2.DreamEpgConnection;
import app.database.DatabaseHelper;
import de.zenrotec.dreamepg.AlarmManagerReceiver;
import de.zenrotec.dvbc.tv.player.R;
import app.task.OfflineTimerTask;
import app.task.ReceiverSwitchTask;
import app.task.TaskManager;
import app.task.TaskPriority;
import app.task.TimerUpdateTask;
import app.timers.TimerItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ProfileChangeListener implements PropertyChangeListener {

	/**
	 * Active profile id as it was when the latest CheckConnectionTask was constructed; compared
	 * with the new active profile to detect a receiver switch.
	 */
	public int profileId;

	public static ProfileChangeListener instance;

	public final Context context;

	/**
	 * Latest check task, kept so a newer request can cancel it.
	 */
	public CheckConnectionTask checkTask;

	/**
	 * Static, so shared by every instance; cleared at the end of each completed check, and a new
	 * request cancels checkTask only while it is true.
	 */
	public static boolean checkInProgress = false;

	public ProfileChangeListener(Context context) {
		this.context = context;
		// Registers for AppController's property events through addListenerUnique.
		AppController.getInstanceWithContext(context).addListenerUnique(this);
	}

	/**
	 * Runs on the UI thread from CheckConnectionTask.onPostExecute with the task's final fields;
	 * the order of steps matters because the pending-change flag is read before a failed search
	 * sets it again.
	 */
	void onConnectionCheckTaskCompleted(final boolean connected, int powerState, boolean profileChanged, boolean showError, boolean findWorking) {
		AppController.log("Profile check finished, powerstate: " + powerState + " Result: " + connected + " Activated: " + ProfilePreferences.getInstanceFor(context).getActiveProfileName(), false, false, false);
		AppController.getInstanceWithContext(context).runDeferred(null, "POWERSTATE_AVAILABLE");

		// Captured first because a failed search sets changed to true just below, and the
		// post-connect work further down runs only when no change was pending before this result.
		boolean changedBefore = ProfilePreferences.getInstanceFor(context).changed;

		// A failed search marks a pending change and publishes the offline label, so the next
		// search probes the preferred profile again.
		if (!connected && findWorking) {
			ProfilePreferences.getInstanceFor(context).changed = true;
			AppController.getInstanceWithContext(context).runDeferred(context.getString(R.string.offline), "PROFILE_CHANGED");
		}

		if (showError && !connected) {
			// The last error text is matched by upper-cased substring in a fixed order and the
			// first match wins; for example an error containing both "401/" and "SSLHandshake"
			// yields the credential message.
			String message;
			if (DreamEpgConnection.getInstance().getLastError() != null) {
				if (DreamEpgConnection.getInstance().getLastError().toUpperCase().contains("403/")) {
					message = context.getString(R.string.server_forbidden);
				} else if (DreamEpgConnection.getInstance().getLastError().toUpperCase().contains("401/")) {
					// A 401 with internal authentication already enabled points to wrong
					// credentials; without it the message says a login is needed.
					if (ProfilePreferences.getInstanceFor(context).getBoolean2("check_useauthentication_internal", false)) {
						message = context.getString(R.string.check_user_password);
					} else {
						message = context.getString(R.string.check_user_password_needlogin);
					}
				} else if (DreamEpgConnection.getInstance().getLastError().toUpperCase().contains("412/")) {
					message = context.getString(R.string.check_user_password_token);
				} else if (DreamEpgConnection.getInstance().getLastError().toUpperCase().contains("SSLHANDSHAKE")) {
					message = context.getString(R.string.server_msg_ssl);
				} else if (DreamEpgConnection.getInstance().getLastError().toUpperCase().contains("UNKNOWNHOSTEXCEPTION")) {
					message = context.getString(R.string.server_unknownhost_msg);
				} else if (DreamEpgConnection.getInstance().getLastError().toUpperCase().contains("EHOSTUNREACH") || DreamEpgConnection.getInstance().getLastError().toUpperCase().contains("NULLPOINTEREXCEPTION")) {
					message = context.getString(R.string.server_unreachable_msg);
				} else if (DreamEpgConnection.getInstance().getLastError().toUpperCase().contains("EOFEXCEPTION") || DreamEpgConnection.getInstance().getLastError().toUpperCase().contains("ECONNREFUSED")) {
					message = context.getString(R.string.server_msg_https);
				} else if (DreamEpgConnection.getInstance().getLastError().toUpperCase().contains("FILENOTFOUNDEXCEPTION")) {
					if (ProfilePreferences.getInstanceFor(context).getBoolean2("check_useauthentication_internal", false)) {
						message = context.getString(R.string.check_user_password);
					} else {
						message = context.getString(R.string.check_user_password_needlogin);
					}
				} else if (DreamEpgConnection.getInstance().getLastError().toUpperCase().contains("SOCKETTIMEOUTEXCEPTION")) {
					message = context.getString(R.string.server_unreachable_port_msg);
				} else if (DreamEpgConnection.getInstance().getLastError().equalsIgnoreCase("UNKNOWN")) {
					message = context.getString(R.string.server_unreachable_msg);
				} else {
					// Unmatched errors append the raw error text to the please-check-data prefix
					// and pass through localizeError.
					message = AppController.localizeError(context, context.getString(R.string.please_check_data) + " " + DreamEpgConnection.getInstance().getLastError());
				}
			} else {
				message = AppController.localizeError(context, context.getString(R.string.please_check_data) + " " + DreamEpgConnection.getInstance().getLastError());
			}

			// An underscore in the internal host name overrides any message chosen above.
			if (ProfilePreferences.getInstanceFor(context).getString2("edittext_host_internal", "").contains("_")) {
				message = context.getString(R.string.underscore_not_allowed);
			}

			// The dialog body is a fixed text; the chosen message is handed to
			// DialogDetailsListener behind the Details button.
			AlertDialog.Builder dialog = new AlertDialog.Builder(context, AppController.getInstanceWithContext(context).getDialogTheme());
			dialog.setTitle(R.string.connection_error);
			dialog.setMessage(R.string.connection_error_msg);
			dialog.setPositiveButton(R.string.next, new DismissClickListener(0));
			dialog.setNegativeButton(R.string.details, new DialogDetailsListener(this, message, connected));
			// show can throw, for example when the context's window is gone; the exception is
			// swallowed so the rest of the result handling still runs.
			try {
				dialog.create().show();
			} catch (Exception e) {
				// Ignore
			}
		}

		// A success under a name different from the last recorded one refreshes the timer list and
		// sends PROFILE_CHANGED again before the new name is stored.
		if (connected && !ActiveProfileHolder.activeProfile.equals(ProfilePreferences.getInstanceFor(context).getActiveProfileName())) {
			AppController.getInstanceWithContext(context).refreshTimerList();
			AppController.getInstanceWithContext(context).runDeferred(null, "PROFILE_CHANGED");
		}

		if (connected) {
			ActiveProfileHolder.activeProfile = ProfilePreferences.getInstanceFor(context).getActiveProfileName();
		}

		// Silent failures (showError false) record the offline title as the active name, while
		// failures that raised the dialog keep the previous name.
		if (connected && profileChanged) {
			if (!ActiveProfileHolder.activeProfile.equals(ProfilePreferences.getInstanceFor(context).getActiveProfileName())) {
				ActiveProfileHolder.activeProfile = ProfilePreferences.getInstanceFor(context).getActiveProfileName();
			}
		} else if (!showError && !connected && !ActiveProfileHolder.activeProfile.equals(context.getString(R.string.offline_title))) {
			ActiveProfileHolder.activeProfile = context.getString(R.string.offline_title);
		}

		// Post-connect work runs only for a success that followed no pending profile change.
		if (!changedBefore && connected) {
			AppController.log("onConnectionCheckTaskCompleted: Result " + connected + " Active profile: " + ProfilePreferences.getInstance().activeProfile, false, false, false);

			// The flag is cleared before the query, so stored offline timers are queued once and a
			// later success skips this block.
			if (ProfilePreferences.getInstanceFor(context).getBoolean2("offline_timer_available", false)) {
				ProfilePreferences.getInstanceFor(context).putBoolean("offline_timer_available", false);

				DatabaseHelper database = AppController.getInstanceWithContext(context).database;

				// Check offline timers
				String where = "disabled = 0  AND end > \"" + DatabaseHelper.getSqlDateFormat().format(new Date()) + "\" AND state = -100";

				// The query takes enabled timers that have not ended yet and have state -100,
				// belonging to pid NULL when getActiveProfileIfOther returns 0 and to that pid
				// otherwise.
				if (ProfilePreferences.getInstanceFor(database.context).getActiveProfileIfOther() == 0) {
					where += " AND pid IS NULL";
				} else {
					where += " AND pid = " + ProfilePreferences.getInstanceFor(database.context).getActiveProfileIfOther();
				}

				// Ordered by start, so one OfflineTimerTask per timer is queued in start order.
				Cursor cursor = database.database.query("timer", null, where, null, null, null, "start");

				ArrayList<TimerItem> timers = DatabaseHelper.cursorToTimers(cursor);

				if (timers.size() > 0) {
					ArrayList<String> days = new ArrayList<String>();
					for (TimerItem timer : timers) {
						TaskManager.getInstanceForContext(context).addTask(new OfflineTimerTask(timer));
						if (!days.contains(timer.getDaysSpecOrEmpty())) {
							days.add(timer.getDaysSpecOrEmpty());
						}
					}
				}
			}

			// Update resume (default on): either a failure flag from the last run or a missed
			// scheduled update schedules a new update one minute from now.
			if (ProfilePreferences.getInstanceFor(context).getBoolean2("check_resumeupdate", true)) {
				boolean resumedUpdate = ProfilePreferences.getInstanceFor(context).getBoolean2("lastUpdateFailed", false);
				// The failure flag is cleared at once, so each recorded failure leads to at most
				// one retry.
				ProfilePreferences.getInstanceFor(context).putBoolean("lastUpdateFailed", false);

				String lastUpdateText = ProfilePreferences.getInstanceFor(context).getString2("last_autoupdate", null);
				String nextUpdateText = ProfilePreferences.getInstanceFor(context).getString2("next_autoupdate", null);

				AppController.log("Last update: " + lastUpdateText + " Next update: " + nextUpdateText, false, false, false);

				// Worked case: last update at 08:00, next planned for 12:00, now 13:00; last is
				// before next and next is before now, so the planned run was missed and is
				// retried. Unparsable texts leave the decision unchanged.
				if (!resumedUpdate && nextUpdateText != null && nextUpdateText.length() > 0 && lastUpdateText != null && lastUpdateText.length() > 0) {
					try {
						Date nextUpdate = DatabaseHelper.getSqlDateFormat().parse(nextUpdateText);
						Date lastUpdate = DatabaseHelper.getSqlDateFormat().parse(lastUpdateText);
						Date currentDate = new Date();

						if (lastUpdate.before(nextUpdate) && nextUpdate.before(currentDate)) {
							AppController.log("Skipped update. Retrying.", false, false, false);
							resumedUpdate = true;
						}
					} catch (ParseException e) {
						// Ignore
					}
				}

				if (resumedUpdate) {
					AppController.log("Last update failed. Trying again", false, false, false);

					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.MINUTE, 1);

					// Schedule data update
					ProfilePreferences.getInstanceFor(context).putBoolean("resumedUpdate", true);
					// Scheduled with request code 124 at now plus one minute, using the
					// data-update setting and the update_interval preference (default "0").
					AlarmManagerReceiver.scheduleUpdateWithRequest(context, ProfilePreferences.getInstanceFor(context).getBoolean2("check_dataupdate", false),
							ProfilePreferences.getInstanceFor(context).getString2("update_interval", "0"), calendar.getTimeInMillis(), false, 124);
				}
			}

			// profileId still holds the id active before the check, so this reads the type of the
			// previous profile.
			boolean activeProfileOther = ProfilePreferences.getInstanceFor(context).getStringForProfile(profileId, "profile_type").equals("Other");
			// A second type check reads profile_type through getString2 without a profile id,
			// defaulting to empty.
			boolean offlineProfileOther = ProfilePreferences.getInstanceFor(context).getString2("profile_type", "").equals("Other");

			// A change of active id counts as a receiver switch when either type check reports
			// Other; while switching is locked no ReceiverSwitchTask is queued.
			if (profileId != ProfilePreferences.getInstanceFor(context).activeProfile && (activeProfileOther || offlineProfileOther)) {
				AppController.log("Other receiver switch happened", false, false, false);

				if (!AppController.getInstanceWithContext(context).profileSwitchLocked) {
					TaskManager.getInstanceForContext(context).addTask(new ReceiverSwitchTask());
				}
			}

			// With timer auto-update on and neither lock nor restricted mode, a custom-priority
			// update runs after five seconds whose last argument is true only when neither type
			// check saw Other; otherwise a background-priority update runs only outside premium
			// mode, with updates not suspended, and when restricted or locked.
			if (ProfilePreferences.getInstanceFor(context).getBoolean2("check_timer_autoupdate", true) && !AppController.getInstanceWithContext(context).profileSwitchLocked && !AppController.getInstanceWithContext(context).restrictedMode) {
				TaskManager.getInstanceForContext(context).runTaskDelayed(new TimerUpdateTask(TaskPriority.BACKGROUND_CUSTOM, true, !activeProfileOther && !offlineProfileOther), 5000);
			} else if (!AppController.getInstanceWithContext(context).isPremiumMode() && !AppController.getInstanceWithContext(context).updatesSuspended && (AppController.getInstanceWithContext(context).restrictedMode || AppController.getInstanceWithContext(context).profileSwitchLocked)) {
				TaskManager.getInstanceForContext(context).runTaskDelayed(new TimerUpdateTask(TaskPriority.BACKGROUND, false, false), 5000);
			}
		}

		// Reset for every completed result, success or failure.
		ProfileChangeListener.checkInProgress = false;

		AppController.getInstanceWithContext(context).runDeferred(null, "PROFILE_SEARCHING_DONE");
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {

		// WiFi gain and loss both schedule the same TaskRunnable after 5000 ms; new Handler()
		// binds to the calling thread's Looper, so this must run on a thread that has one.
		if ("WIFI_CONNECTION_AVAILABLE".equals(event.getPropertyName()) || "WIFI_CONNECTION_GONE".equals(event.getPropertyName())) {

			new Handler().postDelayed(new TaskRunnable(this, 8), 5000);
		} else if ("PROFILE_CHANGE_REQUESTED".equals(event.getPropertyName())) {
			// Requests arriving while AppController.loading is set are dropped, not queued.
			if (!AppController.loading) {
				if (ProfileChangeListener.checkInProgress) {
					if (checkTask != null) {
						AppController.log("Profile check cancelled", false, false, false);
						checkTask.cancel(true);
					}
				}

				AppController.log("Profile change requested to: " + event.getNewValue(), false, false, false);
				// showError true and findWorking false: only the profile named by the event's new
				// value is probed, and a failure raises the error dialog.
				checkTask = new CheckConnectionTask(this, context, ProfileChangeListener.this, true, false, (String) event.getNewValue());

				// Each request gets its own single-thread pool, so checks do not queue behind each
				// other and a cancelled earlier task may still be running.
				Executor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(1, true));
				checkTask.executeOnExecutor(executor, (String[]) null);
			}
		}
	}

}
