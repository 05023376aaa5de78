/*
 * Tuner info request whose enabled flag is set only by the constructor chosen.
 */
package app.task;

public final class TunerInfoTask extends AppTask
{
	public boolean enabled = false;

	public final boolean isEnabled()
	{
		return this.enabled;
	}

	/**
	 * No-argument form: NORMAL_BEFORE priority, enabled true.
	 */
	public TunerInfoTask()
	{
		super("Tuner info", TaskPriority.NORMAL_BEFORE);

		this.enabled = true;
	}

	/**
	 * Priority form: enabled false.
	 */
	public TunerInfoTask(final TaskPriority pPriority)
	{
		super("Tuner info", pPriority);

		this.enabled = false;
	}
}
