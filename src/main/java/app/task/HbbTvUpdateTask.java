/*
 * Carries the options of an HbbTV update at NORMAL priority.
 */
package app.task;

public final class HbbTvUpdateTask extends AppTask
{
	public final boolean enabled;
	public final boolean full;

	public final boolean isEnabled()
	{
		return this.enabled;
	}

	public final boolean isFull()
	{
		return this.full;
	}

	/**
	 * Partial form: enabled as given, full false.
	 */
	public HbbTvUpdateTask(final boolean pEnabled)
	{
		super("HbbTV update", TaskPriority.NORMAL);

		this.enabled = pEnabled;
		this.full = false;
	}

	/**
	 * Full form: full true, enabled false.
	 */
	public HbbTvUpdateTask()
	{
		super("HbbTV update", TaskPriority.NORMAL);

		this.enabled = false;
		this.full = true;
	}
}
