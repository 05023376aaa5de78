/*
 * Carries a prepared notification builder with its id, the channel it belongs to, and ongoing,
 * sticky and alert flags, queued at BACKGROUND priority. It adds no execute step of its own.
 */
package app.task;

import androidx.core.app.NotificationCompat;

import app.model2.Bouquet;

public final class NotificationTask extends AppTask
{
	public final Bouquet channel;
	public final NotificationCompat.Builder builder;
	public final int id;
	public final boolean ongoing;
	public final boolean sticky;
	public final boolean alert;

	/**
	 * The builder is held by reference, so changes made to it after construction show through the
	 * task.
	 */
	public NotificationTask(final String pName, final Bouquet pChannel, final boolean pOngoing, final boolean pSticky, final boolean pAlert,
	                        final NotificationCompat.Builder pBuilder, final int pId)
	{
		super(pName, TaskPriority.BACKGROUND);

		this.channel = pChannel;
		this.ongoing = pOngoing;
		this.alert = pAlert;
		this.builder = pBuilder;
		this.id = pId;
		this.sticky = pSticky;
	}

	public final Bouquet getChannel()
	{
		return this.channel;
	}

	public final NotificationCompat.Builder getBuilder()
	{
		return this.builder;
	}

	public final int getId()
	{
		return this.id;
	}

	public final boolean isAlert()
	{
		return this.alert;
	}

	public final boolean isOngoing()
	{
		return this.ongoing;
	}

	public final boolean isSticky()
	{
		return this.sticky;
	}
}
