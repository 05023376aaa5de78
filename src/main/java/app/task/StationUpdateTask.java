/*
 * Station update request with a force flag and a caller-chosen priority; execute does nothing.
 */
package app.task;

import android.app.Activity;

public final class StationUpdateTask extends AppTask
{
	public final boolean force;

	public StationUpdateTask(final TaskPriority pPriority, final boolean pForce)
	{
		super("Station Update", pPriority);

		this.force = pForce;
	}

	public final boolean isForce()
	{
		return this.force;
	}

	@Override
	public void execute(final Activity pActivity)
	{
	}
}
