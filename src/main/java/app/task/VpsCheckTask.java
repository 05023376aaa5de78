/*
 * Task named VPS check at NORMAL_BEFORE priority, carrying no data.
 */
package app.task;

public final class VpsCheckTask extends AppTask
{
	public VpsCheckTask()
	{
		super("VPS check", TaskPriority.NORMAL_BEFORE);
	}
}
