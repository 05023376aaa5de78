/*
 * Task named Timezone check at BACKGROUND priority, carrying no data.
 */
package app.task;

public final class TimezoneCheckTask extends AppTask
{
	public TimezoneCheckTask()
	{
		super("Timezone check", TaskPriority.BACKGROUND);
	}
}
