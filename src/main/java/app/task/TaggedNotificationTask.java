/*
 * Carries a notification builder with its tag and id under a given name and priority. Unlike
 * NotificationTask, it has no channel or flags and adds no execute step.
 */
package app.task;

import androidx.core.app.NotificationCompat;

public final class TaggedNotificationTask extends AppTask
{
	public final String tag;
	public final NotificationCompat.Builder builder;
	public final int id;

	public final NotificationCompat.Builder getBuilder()
	{
		return this.builder;
	}

	public final int getId()
	{
		return this.id;
	}

	public final String getTag()
	{
		return this.tag;
	}

	public TaggedNotificationTask(final String pName, final TaskPriority pPriority, final String pTag, final NotificationCompat.Builder pBuilder, final int pId)
	{
		super(pName, pPriority);

		this.tag = pTag;
		this.builder = pBuilder;
		this.id = pId;
	}
}
