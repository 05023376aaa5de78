/*
 * Wraps an Android Service reference under a caller-chosen name and priority; execute does
 * nothing.
 */
package app.task;

import android.app.Activity;
import android.app.Service;

public final class ServiceTask extends AppTask
{
	public final Service service;

	public ServiceTask(final String pName, final TaskPriority pPriority, final Service pService)
	{
		super(pName, pPriority);

		this.service = pService;
	}

	public final Service getService()
	{
		return this.service;
	}

	@Override
	public void execute(final Activity pActivity)
	{
	}
}
