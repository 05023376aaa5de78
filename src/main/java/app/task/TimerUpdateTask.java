/*
 * Reports the end of a timer reload. With updated set, a successful run posts
 * TIMER_DATA_AVAILABLE, plus a snackbar event when updateUser is also set. With updated false, it
 * posts the two refresh-finished events that MovieLinkTask also sends, whether or not the run
 * succeeded.
 */
package app.task;

import android.content.Context;

import app.background.DataHolder;
import app.epg2.AppController;
import app.timers.TimerFragment;

import de.zenrotec.dvbc.tv.player.R;

public final class TimerUpdateTask extends AppTask
{
	public boolean updated = false;
	public boolean updateUser;

	/**
	 * Leaves updated and updateUser false, so notifyDataUpdated takes the refresh-finished branch.
	 */
	public TimerUpdateTask(final TaskPriority pPriority)
	{
		super("Timer Update", pPriority);

	}

	public TimerUpdateTask(final TaskPriority pPriority, final boolean pUpdated, final boolean pUpdateUser)
	{
		super("Timer Update", pPriority);

		this.updated = pUpdated;
		this.updateUser = pUpdateUser;
	}

	@Override
	public void notifyDataUpdated(final Context pContext)
	{
		// When updated is set but the run failed, nothing is posted.
		if (this.updated)
		{
			if (this.succeeded)
			{
				// Initiate update for timer list in all views
				AppController.getInstanceWithContext(pContext).runDeferred(null, "TIMER_DATA_AVAILABLE");

				if (this.updateUser)
				{
					// Show snackbar to inform user
					AppController.getInstanceWithContext(pContext).runDeferred(
							new DataHolder(pContext.getString(R.string.timer_list_updated), pContext.getString(R.string.snackbar_action_timer), "SNACKBAR_ACTION_TIMER", 10),
							"SHOW_SNACKBAR");
				}
			}
		}
		else
		{
			AppController.getInstanceWithContext(pContext).runDeferred("Timer", "DATA_UPDATE_FINISH_OTHER");
			AppController.getInstanceWithContext(pContext).runDeferred(TimerFragment.class.toString(), "REFRESH_FINISHED");
		}
	}
}
