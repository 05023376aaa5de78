/*
 * AsyncTask that drains one of a TaskManager's four task lists, chosen by mode: 0 normal, 1 custom
 * background, 2 move background, and any other value the snackbar list. doInBackground runs
 * runTasks off the UI thread, then onPostExecute calls the manager's matching stop method on the
 * UI thread. Each task runs through TaskManager.executeTask, is added to results and is removed
 * from its list by name. Every mode except the snackbar one also queues TASK_COMPLETED_DO_AFTER
 * for the task.
 */
package app.task;

import android.os.AsyncTask;

import app.epg2.AppController;

import java.util.ArrayList;
import java.util.List;

public final class TaskWorker extends AsyncTask<Void, Void, Void> {

	public final TaskManager manager;

	/**
	 * Tasks in the order they ran during this worker's life.
	 */
	public final List<AppTask> results = new ArrayList<>();

	public int mode;

	public TaskWorker(TaskManager m, int mode, int extra) {
		// Unknown modes fall back to the normal task queue
		this(m, mode == 1 || mode == 2 || mode == 3 ? mode : 0);
	}

	public TaskWorker(TaskManager m, int mode) {
		this.mode = mode;
		manager = m;
	}

	public final void runTasks() {
		switch (mode) {
		case 0:
			try {
				// The loop ends only when the list is empty, so tasks appended while it runs are
				// processed too. An exception here ends the loop for all remaining normal tasks.
				while (manager.normalTasks.size() > 0) {
					List<AppTask> tasks = manager.normalTasks;
					AppTask task = tasks.get(0);
					TaskManager.executeTask(task, manager.context, manager.activity, manager);
					results.add(task);
					// Usually this removes index 0 itself. If the list changed during execution,
					// the first task with the same name is removed instead.
					for (int i = 0; i < tasks.size(); i++) {
						if (tasks.get(i).name.equals(task.name)) {
							tasks.remove(i);
							break;
						}
					}
					// Uses the activity when present and otherwise falls back to the manager's
					// context.
					if (manager.activity != null) {
						AppController.getInstanceWithContext(manager.activity).runDeferred(task, "TASK_COMPLETED_DO_AFTER");
					} else {
						AppController.getInstanceWithContext(manager.context).runDeferred(task, "TASK_COMPLETED_DO_AFTER");
					}
				}
			} catch (Exception ignored) {
				// Ignore
			}
			break;
		case 1:
			// Unlike mode 0, this loop has no catch, so an exception from a task propagates out of
			// runTasks.
			while (manager.backgroundCustomTasks.size() > 0) {
				List<AppTask> tasks = manager.backgroundCustomTasks;

				AppTask task = tasks.get(0);
				TaskManager.executeTask(task, manager.context, manager.activity, manager);
				results.add(task);
				for (int i = 0; i < tasks.size(); i++) {
					if (tasks.get(i).name.equals(task.name)) {
						tasks.remove(i);
						break;
					}
				}
				if (manager.activity != null) {
					AppController.getInstanceWithContext(manager.activity).runDeferred(task, "TASK_COMPLETED_DO_AFTER");
				} else {
					AppController.getInstanceWithContext(manager.context).runDeferred(task, "TASK_COMPLETED_DO_AFTER");
				}
			}
			break;
		default:
			while (manager.snackbarTasks.size() > 0) {
				// Wait for the old snackbar to be finished
				while (TaskManager.ready) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException ignored) {
						// Ignore
					}
				}
				TaskManager.ready = true;
				List<AppTask> tasks = manager.snackbarTasks;
				AppTask task = tasks.get(0);
				TaskManager.executeTask(task, manager.context, manager.activity, manager);
				results.add(task);
				for (int i = 0; i < tasks.size(); i++) {
					if (tasks.get(i).name.equals(task.name)) {
						tasks.remove(i);
						break;
					}
				}
			}
			break;
		// Although it sits after default, a Java switch still routes mode 2 here.
		case 2:
			while (manager.backgroundMoveTasks.size() > 0) {
				List<AppTask> tasks = manager.backgroundMoveTasks;

				AppTask task = tasks.get(0);
				TaskManager.executeTask(task, manager.context, manager.activity, manager);
				results.add(task);
				for (int i = 0; i < tasks.size(); i++) {
					if (tasks.get(i).name.equals(task.name)) {
						tasks.remove(i);
						break;
					}
				}
				if (manager.activity != null) {
					AppController.getInstanceWithContext(manager.activity).runDeferred(task, "TASK_COMPLETED_DO_AFTER");
				} else {
					AppController.getInstanceWithContext(manager.context).runDeferred(task, "TASK_COMPLETED_DO_AFTER");
				}
			}
		}
	}

	/**
	 * Each mode stops its own queue on the manager; any value other than 0 to 2 stops snackbar
	 * processing.
	 */
	public final void stopProcessing() {
		switch (mode) {
		case 0:
			manager.stopNormalProcessing();
			break;
		case 1:
			manager.stopCustomProcessing();
			break;
		case 2:
			manager.stopMoveProcessing();
			break;
		default:
			manager.stopSnackbarProcessing();
		}
	}

	public final void onFinished() {
		switch (mode) {
		case 0:
			stopProcessing();
			break;
		case 1:
			stopProcessing();
			break;
		case 2:
			stopProcessing();
			break;
		default:
			stopProcessing();
		}
	}

	@Override
	public final void onPreExecute() {
	}

	@Override
	public final Void doInBackground(Void... paramVarArgs) {
		switch (mode) {
		case 0:
			runTasks();
			break;
		case 1:
			runTasks();
			break;
		case 2:
			runTasks();
			break;
		default:
			runTasks();
		}
		return null;
	}

	@Override
	public final void onPostExecute(Void result) {
		switch (mode) {
		case 0:
			onFinished();
			break;
		case 1:
			onFinished();
			break;
		case 2:
			onFinished();
			break;
		default:
			onFinished();
		}
	}
}
