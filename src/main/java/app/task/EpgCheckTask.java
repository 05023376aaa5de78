/*
 * Task named EPG Check that carries only an enabled flag and the priority it is given; execute
 * does nothing.
 */
package app.task;

import android.app.Activity;

public final class EpgCheckTask extends AppTask
{
	public final boolean enabled;

	public EpgCheckTask(final TaskPriority pPriority, final boolean pEnabled)
	{
		super("EPG Check", pPriority);

		this.enabled = pEnabled;
	}

	@Override
	public void execute(final Activity pActivity)
	{
	}
}
