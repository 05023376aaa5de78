/*
 * Carries one station under a given name at BACKGROUND priority; execute does nothing.
 */
package app.task;

import android.app.Activity;

import app.model2.Service2;

public final class StationTask extends AppTask
{
	public final Service2 station;

	public StationTask(final String pName, final Service2 pStation)
	{
		super(pName, TaskPriority.BACKGROUND);

		this.station = pStation;
	}

	@Override
	public void execute(final Activity pActivity)
	{
	}
}
