/*
 * Handles the result of a timer enable or disable. On success it writes the timer's disabled flag
 * to the matching database rows, refreshes the list, posts TIMER_STATE_CHANGED with old and new
 * timer, shows a toast and reschedules alarms. On failure, a conflict detail opens the conflict
 * dialog and anything else goes to showError.
 */
package app.task;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.widget.Toast;

import app.dialogs.TimerConflictDialog;
import app.epg2.AppController;
import app.model2.EpgEvent2;
import app.model2.TimerStateEvent;
import app.database.DatabaseHelper;

import de.zenrotec.dvbc.tv.player.R;

import java.text.MessageFormat;

public final class ChangeTimerStateTask extends AppTask
{
	public final EpgEvent2 timer;
	public final EpgEvent2 oldTimer;

	public ChangeTimerStateTask(final String pName, final EpgEvent2 pTimer, final EpgEvent2 pOldTimer)
	{
		super(pName, TaskPriority.NORMAL_BEFORE);

		this.timer = pTimer;
		this.oldTimer = pOldTimer;
	}

	public final EpgEvent2 getTimer()
	{
		return this.timer;
	}

	public final EpgEvent2 getOldTimer()
	{
		return this.oldTimer;
	}

	@Override
	public void execute(final Activity pActivity)
	{
		if (this.succeeded)
		{
			MessageFormat.format(pActivity.getString(R.string.timer_changed), this.timer.getTitle());

			String s = null;
			// The message follows the state the timer already holds; this task writes that state
			// and does not flip it.
			if (this.timer.isDisabled())
			{
				s = MessageFormat.format(pActivity.getString(R.string.timer_state_disabled), this.timer.getName());
			}
			else
			{
				s = MessageFormat.format(pActivity.getString(R.string.timer_state_enabled), this.timer.getName());
			}

			// Change disabled state in database
			DatabaseHelper db = AppController.getInstanceWithContext(pActivity).database;

			// setTransactionSuccessful must run before endTransaction, or the update is rolled
			// back.
			db.database.beginTransactionNonExclusive();
			ContentValues values = new ContentValues();
			if (this.timer.isDisabled())
			{
				values.put("disabled", "1");
			}
			else
			{
				values.put("disabled", "0");
			}

			// Rows match on the escaped name and the start time in the SQL date format. The
			// bouquet filter clause is appended as returned.
			String where = "title IN(\"" + DatabaseHelper.escapeQuotes(this.timer.getName()) + "\") AND start IN (\""
					+ DatabaseHelper.getSqlDateFormat().format(this.timer.startTime) + "\") " + db.getBouquetFilter(false);

			db.database.update("timer", values, where, null);
			db.database.setTransactionSuccessful();
			db.database.endTransaction();

			AppController.getInstanceWithContext(pActivity).refreshTimerList();

			AppController.getInstanceWithContext(pActivity).runDeferred(new TimerStateEvent(this.oldTimer, this.timer),"TIMER_STATE_CHANGED");

			AppTask.showMessage(pActivity, s, Toast.LENGTH_LONG);

			// Reschedule alarms
			AppController.getInstanceWithContext(pActivity).rescheduleAlarms(null);
		}
		else
		{
			boolean needDialog = true;
			if (this.detail != null)
			{
				// Only the English word is matched here, and there is no dialogOpen check as in
				// AddTimerTask.
				if (this.detail.toLowerCase().contains("conflicting"))
				{
					// Handle conflicting timer
					FragmentManager fragmentManager = pActivity.getFragmentManager();
					TimerConflictDialog dialogFragment = new TimerConflictDialog();
					dialogFragment.activity = pActivity;
					dialogFragment.timerList = this.timer;
					dialogFragment.show(fragmentManager, "fragment_conflict_dialog");
					needDialog = false;
				}
				else
				{
					needDialog = true;
				}
			}

			if (needDialog)
			{
				// detail is passed on as it stands and may be null.
				AppController.getInstanceWithContext(pActivity).showError(pActivity, pActivity.getString(R.string.timer_couldnot_changed), this.detail, true);
			}
		}
	}
}
