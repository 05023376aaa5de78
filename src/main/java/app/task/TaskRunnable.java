/*
 * Defers one of two actions on a task for a TaskManager. Mode 0 queues the task through addTask;
 * any other mode runs execute with the manager's activity and then notifyDataUpdated with its
 * context.
 */
package app.task;

public final class TaskRunnable implements Runnable {

	public final int mode;

	public final TaskManager taskManager;

	public final AppTask task;

	public TaskRunnable(TaskManager m, AppTask task, int mode) {
		this.mode = mode;
		taskManager = m;
		this.task = task;
	}

	@Override
	public final void run() {
		switch (mode) {
		case 0:
			taskManager.addTask(task);
			break;
		default:
			// execute always runs before notifyDataUpdated.
			task.execute(taskManager.activity);
			task.notifyDataUpdated(taskManager.context);
		}
	}
}
