/*
 * Carries a schedule request for a station and channel, with a request code and a force flag, at
 * NORMAL priority; execute does nothing.
 */
package app.task;

import android.app.Activity;

import app.model2.Bouquet;
import app.model2.Service2;

public final class ScheduleTask extends AppTask
{
	public final Bouquet channel;
	public final int requestCode;
	public final Service2 station;
	public final boolean force;

	public final Bouquet getChannel()
	{
		return this.channel;
	}

	public final int getRequestCode()
	{
		return this.requestCode;
	}

	public final Service2 getStation()
	{
		return this.station;
	}

	/**
	 * Arguments are stored unchanged; note the parameter order puts the station before the
	 * channel.
	 */
	public ScheduleTask(final String pName, final Service2 pStation, final Bouquet pChannel, final int pRequestCode, final boolean pForce)
	{
		super(pName, TaskPriority.NORMAL);

		this.channel = pChannel;
		this.requestCode = pRequestCode;
		this.station = pStation;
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
