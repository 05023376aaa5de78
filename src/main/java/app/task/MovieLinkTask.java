/*
 * Carries movie-link request data. Execute acts only when notify is set: it posts
 * DATA_UPDATE_FINISH_OTHER for "Timer", then REFRESH_FINISHED keyed by TimerFragment's class
 * string.
 */
package app.task;

import android.app.Activity;

import app.timers.TimerFragment;
import app.epg2.AppController;

public final class MovieLinkTask extends AppTask
{
	public final boolean available;
	public final boolean timerOnly;
	public boolean notify;
	public String url;
	public String title;

	public final String getTitle()
	{
		return this.title;
	}

	public final String getUrl()
	{
		return this.url;
	}

	public final boolean isTimerOnly()
	{
		return this.timerOnly;
	}

	public final boolean isAvailable()
	{
		return this.available;
	}

	/**
	 * url and title stay null, and notify comes from the caller.
	 */
	public MovieLinkTask(final TaskPriority pPriority, final boolean pAvailable, final boolean pTimerOnly, final boolean pNotify)
	{
		super("Movie Link", pPriority);

		this.available = pAvailable;
		this.timerOnly = pTimerOnly;
		this.notify = pNotify;
	}

	/**
	 * Always available, with notify left false. Execute therefore does nothing for tasks built
	 * this way, such as the one AddTimerTask queues.
	 */
	public MovieLinkTask(final String pName, final boolean pTimerOnly, final String pTitle)
	{
		super(pName, TaskPriority.NORMAL);

		this.available = true;
		this.timerOnly = pTimerOnly;
		this.url = null;
		this.title = pTitle;
	}

	@Override
	public void execute(final Activity pActivity)
	{
		if (this.notify)
		{
			AppController.getInstanceWithContext(pActivity).runDeferred("Timer", "DATA_UPDATE_FINISH_OTHER");
			AppController.getInstanceWithContext(pActivity).runDeferred(TimerFragment.class.toString(), "REFRESH_FINISHED");
		}
	}
}
