/*
 * Task named Timer Cleanup at BACKGROUND priority, carrying no data.
 */
package app.task;

public final class TimerCleanupTask extends AppTask
{
	public TimerCleanupTask()
	{
		super("Timer Cleanup", TaskPriority.BACKGROUND);
	}
}
