/*
 * Task named DeviceInfo at NORMAL priority, carrying no data and no execute step of its own.
 */
package app.task;

public final class DeviceInfoTask extends AppTask
{
	public DeviceInfoTask()
	{
		super("DeviceInfo", TaskPriority.NORMAL);
	}
}
