/*
 * Handles the result of sending a stored offline timer. On success it shows a toast, sets state 0
 * on the matching timer row, refreshes the list, posts TIMER_STATE_CHANGED and queues a background
 * timer reload. On failure it shows the localized error and deletes the local timer, then
 * refreshes and posts the same event. A failed offline timer is therefore removed, not kept.
 */
package app.task;

import android.app.Activity;
import android.content.ContentValues;

import app.database.DatabaseHelper;
import app.epg2.AppController;
import app.model2.TimerStateEvent;
import app.timers.TimerItem;

import de.zenrotec.dvbc.tv.player.R;

import java.text.MessageFormat;

public final class OfflineTimerTask extends AppTask
{
	public final TimerItem timer;

	public OfflineTimerTask(final TimerItem pTimer)
	{
		super("Offline timer", TaskPriority.HIGH);

		this.timer = pTimer;
	}

	public final TimerItem getTimer()
	{
		return this.timer;
	}

	@Override
	public void execute(final Activity pActivity)
	{
		if (this.succeeded)
		{
			AppTask.showMessage(pActivity, MessageFormat.format(pActivity.getString(R.string.timer_added_toas), this.timer.toTimerEntry().getTitle()),
					-1);

			// Change state in database
			DatabaseHelper db = AppController.getInstanceWithContext(pActivity).database;

			// Opened, marked successful and ended in this order so the state change commits.
			db.database.beginTransactionNonExclusive();
			ContentValues values = new ContentValues();
			values.put("state", 0);

			// Rows match on the escaped title, the start in the SQL date format, and the
			// servicename column compared with the timer's dayNames value.
			String where = "title IN(\"" + DatabaseHelper.escapeQuotes(this.timer.title) + "\") AND start"
					+ " IN (\"" + DatabaseHelper.getSqlDateFormat().format(this.timer.startTime) + "\") AND servicename = \""
					+ DatabaseHelper.escapeQuotes(this.timer.dayNames) + "\"";

			db.database.update("timer", values, where, null);
			db.database.setTransactionSuccessful();
			db.database.endTransaction();

			AppController.getInstanceWithContext(pActivity).refreshTimerList();

			// Send state change into app
			AppController.getInstanceWithContext(pActivity).runDeferred(new TimerStateEvent(null, timer.toTimerEntry()), "TIMER_STATE_CHANGED");

			// Need to update timer in background
			TimerUpdateTask updateTimers = new TimerUpdateTask(TaskPriority.BACKGROUND);
			// Queued at BACKGROUND priority, whereas AddTimerTask queues its reload at NORMAL.
			TaskManager.getInstanceForActivity(pActivity).addTask(updateTimers);
		}
		else
		{
			// Only an error
			AppTask.showMessage(pActivity, MessageFormat.format(pActivity.getString(R.string.timer_add_msg), this.timer.title,
					AppController.localizeError(pActivity, this.detail)), -1);

			// Delete it...
			AppController.getInstanceWithContext(pActivity).database.deleteTimer(this.timer.toTimerEntry());
			// Runs after the delete so the refreshed list no longer shows the failed timer.
			AppController.getInstanceWithContext(pActivity).refreshTimerList();

			// Send state change into app
			AppController.getInstanceWithContext(pActivity).runDeferred(new TimerStateEvent(null, timer.toTimerEntry()), "TIMER_STATE_CHANGED");
		}
	}
}
