/*
 * Turns a button press in the data-update question into queued work. Code 0 queues a full update
 * and any other code a quick one, each followed by a DATA_UPDATE_FINISHED task on the same queue.
 */
package app.task;

import android.app.Activity;
import android.content.DialogInterface;

public final class UpdateDialogClickListener implements DialogInterface.OnClickListener
{
	public final int which;
	public final DataUpdateTask task;
	public final Activity activity;

	public UpdateDialogClickListener(final DataUpdateTask pTask, final Activity pActivity, final int pWhich)
	{
		this.which = pWhich;
		this.task = pTask;
		this.activity = pActivity;
	}

	public void onClick(final DialogInterface dialog, final int item)
	{
		// Switches on the code fixed at construction, not on the clicked item index, so codes 1
		// and 5 both lead to a quick update.
		switch (this.which)
		{
		case 0:
			// Full update
			TaskManager.getInstanceForActivity(this.activity).addTask(
					new DataUpdateTask("Data update", TaskPriority.NORMAL, this.task.getStation(), true, false, false, false, false));
			TaskManager.getInstanceForActivity(this.activity).addTask(new DataUpdateFinishedTask("DATA_UPDATE_FINISHED", TaskPriority.NORMAL, false, -1));
			break;

		default:
			// Quick update
			TaskManager.getInstanceForActivity(this.activity).addTask(
					new DataUpdateTask("Data update", TaskPriority.NORMAL, this.task.getStation(), false, true, false, false, false));
			TaskManager.getInstanceForActivity(this.activity).addTask(new DataUpdateFinishedTask("DATA_UPDATE_FINISHED", TaskPriority.NORMAL, false, -1));
			break;
		}
	}
}
