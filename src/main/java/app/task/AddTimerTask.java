/*
 * Handles the outcome of an add-timer request. On success it shows a toast, then either queues a
 * timer reload or stores the timer locally, and always reschedules alarms. On failure it checks
 * the detail text in a fixed order: conflict, then VPS, then the exact OFFLINE marker, then a
 * generic error dialog. A shared needDialog flag makes only the first case that handles the
 * failure show anything. addOfflineTimer holds the steps for storing the timer as an offline
 * timer.
 */
package app.task;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.dialogs.TimerConflictDialog;
import app.epg2.AppController;
import app.model2.EpgEvent2;
import app.model2.TimerStateEvent;
import app.timers.TimerItem;
import app.ui.ProfilePreferences;

import de.zenrotec.dvbc.tv.player.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public final class AddTimerTask extends AppTask
{
	public final EpgEvent2 timer;

	public AddTimerTask(final EpgEvent2 pTimer)
	{
		super("Add timer", TaskPriority.HIGH);

		this.timer = pTimer;
	}

	public final EpgEvent2 getTimer()
	{
		return this.timer;
	}

	@Override
	public void execute(final Activity pActivity)
	{

		if (this.succeeded)
		{
			AppTask.showMessage(pActivity, MessageFormat.format(pActivity.getString(R.string.timer_added_toas), this.timer.getTitle()), Toast.LENGTH_LONG);

			// Timers with a numeric server id are reloaded, all others are stored locally
			int id = 0;
			if (timer.serverId != null)
			{
				try
				{
					// A null, non-numeric or non-positive serverId leaves id at 0. For example
					// "42" gives 42 and takes the reload path, while "abc" or "-5" take the local
					// path.
					id = Integer.parseInt(timer.serverId);
				}
				catch (Exception e)
				{
					// Not a number, handled as local timer
				}
			}
			if (id > 0)
			{
				// With ID
				TimerUpdateTask updateTimers = new TimerUpdateTask(TaskPriority.NORMAL);
				TaskManager.getInstanceForActivity(pActivity).addTask(updateTimers);
			}
			else
			{
				// Without ID
				List<TimerItem> newTimerList = new ArrayList<TimerItem>();
				newTimerList.add(new TimerItem(timer));

				// The list holds a single item and is saved under the profile from
				// getActiveProfileIfOther. The save comes before refreshTimerList so the refreshed
				// list already contains it.
				AppController.getInstanceWithContext(pActivity).database.saveTimers(
						ProfilePreferences.getInstanceFor(pActivity).getActiveProfileIfOther(), newTimerList, true, false);
				AppController.getInstanceWithContext(pActivity).refreshTimerList();

				TaskManager.getInstanceForActivity(pActivity).addTask(new MovieLinkTask("Movie Link", false, null));

				// null fills the slot that ChangeTimerStateTask fills with the previous timer,
				// since a new timer has none.
				AppController.getInstanceWithContext(pActivity).runDeferred(new TimerStateEvent(null, timer), "TIMER_STATE_CHANGED");
			}

			// Reschedule alarms
			AppController.getInstanceWithContext(pActivity).rescheduleAlarms(null);
		}
		else
		{
			// Stays true until a branch handles the failure, and each later check tests it first.
			boolean needDialog = true;
			if (this.detail != null)
			{
				// Matches the English and the German word without regard to case, so "Timer
				// Konflikt" counts. If dialogOpen is already set, needDialog stays true and the
				// failure falls through to the later checks, usually ending in the generic error
				// dialog.
				if (this.detail.toLowerCase().contains("conflicting") || this.detail.toLowerCase().contains("konflikt"))
				{
					// Handle conflicting timer
					// Show dialog only if not already visible
					if (!AppController.getInstance().dialogOpen)
					{
						FragmentManager fragmentManager = pActivity.getFragmentManager();
						TimerConflictDialog dialogFragment = null;
						try
						{
							dialogFragment = new TimerConflictDialog();
							dialogFragment.activity = pActivity;
							dialogFragment.timerList = this.timer;
							dialogFragment.show(fragmentManager, "fragment_conflict_dialog");
							needDialog = false;
						}
						catch (Exception e)
						{
							// Cleared even when showing fails, so no fallback dialog follows a
							// conflict.
							needDialog = false;
						}
					}
				}
			}

			// Matches "vps" anywhere in the lowercased detail. Choosing Yes hands this task to
			// TimerDialogClickListener with code 0, and No only closes.
			if (needDialog && this.detail != null && this.detail.toLowerCase().contains("vps"))
			{
				// VPS failed, ask the user
				AlertDialog.Builder builder = new AlertDialog.Builder(pActivity, AppController.getInstanceWithContext(pActivity).getDialogTheme());
				builder.setTitle(R.string.vps_failed_title);
				builder.setMessage(pActivity.getString(R.string.vps_failed_msg));
				builder.setPositiveButton(pActivity.getString(R.string.yes), new TimerDialogClickListener(this, pActivity, 0));
				builder.setNegativeButton(pActivity.getString(R.string.no), null); // Just close
				try
				{
					builder.create().show();
				}
				catch (Exception e)
				{
				}
				needDialog = false;
			}

			// Unlike the checks above, this is an exact, case-sensitive comparison, so "offline"
			// or "OFFLINE: x" do not match.
			if (needDialog && "OFFLINE".equals(this.detail))
			{
				// With check_offlinetimer_auto set, the timer is stored offline without asking.
				// The default false shows the question, whose Yes uses code 1.
				if (ProfilePreferences.getInstanceFor(pActivity).getBoolean2("check_offlinetimer_auto", false))
				{
					addOfflineTimer(pActivity);
					needDialog = false;
				}
				else
				{
					// Ask whether the timer should be stored as offline timer
					AlertDialog.Builder builder = new AlertDialog.Builder(pActivity, AppController.getInstanceWithContext(pActivity).getDialogTheme());
					builder.setTitle(R.string.question_offline_timer_title);
					builder.setMessage(pActivity.getString(R.string.question_offline_timer));
					builder.setPositiveButton(pActivity.getString(R.string.yes), new TimerDialogClickListener(this, pActivity, 1));
					builder.setNegativeButton(pActivity.getString(R.string.no), null); // Just close
					try
					{
						builder.create().show();
					}
					catch (Exception e)
					{
					}
					needDialog = false;
				}
			}

			// All unhandled errors like normal ones
			if (needDialog)
			{
				// Only an error, no retry
				AlertDialog.Builder builder = new AlertDialog.Builder(pActivity, AppController.getInstanceWithContext(pActivity).getDialogTheme());
				builder.setTitle(R.string.timer_add_failed);
				// The timer name fills the first placeholder and the localized detail the second.
				builder.setMessage(
						MessageFormat.format(pActivity.getString(R.string.timer_add_msg), this.timer.getName(), AppController.localizeError(pActivity, this.detail)));
				builder.setPositiveButton(pActivity.getString(R.string.close), null); // Just close
				try
				{
					builder.create().show();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Saves a copy of the timer with status -100 under the active profile and refreshes the list.
	 * It then posts TIMER_STATE_CHANGED and sets offline_timer_available in the profile
	 * preferences.
	 */
	public void addOfflineTimer(final Activity pActivity)
	{
		List<TimerItem> newTimerOffline = new ArrayList<TimerItem>();
		TimerItem to = new TimerItem(this.timer);
		// -100, offline
		to.setStatus("-100");
		newTimerOffline.add(to);

		AppController.getInstanceWithContext(pActivity).database.saveTimers(
				ProfilePreferences.getInstanceFor(pActivity).getActiveProfileIfOther(), newTimerOffline, true, false);

		AppController.getInstanceWithContext(pActivity).refreshTimerList();

		// Send state change into app
		AppController.getInstanceWithContext(pActivity).runDeferred(new TimerStateEvent(null, timer), "TIMER_STATE_CHANGED");

		// Remember that offline timers exist
		ProfilePreferences.getInstanceFor(pActivity).putBoolean("offline_timer_available", true);
	}
}
