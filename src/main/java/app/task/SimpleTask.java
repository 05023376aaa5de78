/*
 * Bare task with only a name, at NORMAL priority; execute does nothing.
 */
package app.task;

import android.app.Activity;

public final class SimpleTask extends AppTask
{
	public SimpleTask(final String pName)
	{
		super(pName, TaskPriority.NORMAL);

	}

	@Override
	public void execute(final Activity pActivity)
	{

	}
}
