/*
 * Drains one TaskManager2 queue on an AsyncTask worker thread, then tells the manager processing
 * stopped. The constructor's type picks the queue: 0 custom, 1 move, 2 pending (snackbar),
 * anything else the general list. Each head task goes through TaskManager2.executeTask, is
 * recorded in completed and removed from the shared list until it is empty. finishProcessing then
 * runs on the UI thread and calls the stop method for the same mode.
 */
package app.task;

import android.app.Activity;
import android.os.AsyncTask;

import app.epg2.AppController;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public final class QueueTaskRunner extends AsyncTask<Void, Void, Object> {

    /**
     * Every task executed during this run, in execution order; entries are only appended here.
     */
    public final ArrayList completed = new ArrayList();
    /**
     * Queue selector set once by the constructor; processQueue and finishProcessing both switch on
     * it, so they act on the same queue.
     */
    public int mode;
    public final TaskManager2 main;

    @Override
    public Object doInBackground(Void... strings) {
        processQueue();
        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        finishProcessing();
    }

    @Override
    public void onPreExecute() {
    }


    public void processQueue() {
        AppTask task;
        switch (mode) {
            case 1: // background move tasks
                // The size is re-read on every pass, so tasks added to the shared list while
                // draining also run before this loop ends.
                while (main.moveTasks.size() > 0) {
                    task = main.moveTasks.get(0);
                    TaskManager2.executeTask(task, main.context, main.activity);
                    completed.add(task);
                    // Removes by name rather than by index: the first entry whose name equals the
                    // executed task's, which is the head itself unless the list changed meanwhile.
                    for (int i = 0; i < main.moveTasks.size(); i++) {
                        if (main.moveTasks.get(i).name.equals(task.name)) {
                            main.moveTasks.remove(i);
                            break;
                        }
                    }
                    // Uses the activity to reach the controller when one is set, otherwise the
                    // plain context.
                    if (main.activity != null) {
                        AppController.getInstanceWithContext(main.activity).runDeferred(task, "TASK_COMPLETED_DO_AFTER");
                    } else {
                        AppController.getInstanceWithContext(main.context).runDeferred(task, "TASK_COMPLETED_DO_AFTER");
                    }
                }
                break;

            case 0: // background custom tasks
                while (main.customTasks.size() > 0) {
                    task = main.customTasks.get(0);
                    TaskManager2.executeTask(task, main.context, main.activity);
                    completed.add(task);
                    for (int i = 0; i < main.customTasks.size(); i++) {
                        if (main.customTasks.get(i).name.equals(task.name)) {
                            main.customTasks.remove(i);
                            break;
                        }
                    }
                    if (main.activity != null) {
                        AppController.getInstanceWithContext(main.activity).runDeferred(task, "TASK_COMPLETED_DO_AFTER");
                    } else {
                        AppController.getInstanceWithContext(main.context).runDeferred(task, "TASK_COMPLETED_DO_AFTER");
                    }
                }
                break;
            case 2: // snackbar tasks
                while (main.pendingTasks.size() > 0) {
                    // wait as long as TaskManager.ready is set
                    while (TaskManager.ready) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ignored) {
                        }
                    }

                    task = main.pendingTasks.get(0);
                    // Unlike the other modes, no TASK_COMPLETED_DO_AFTER action is deferred after
                    // a pending task runs.
                    TaskManager2.executeTask(task, main.context, main.activity);
                    completed.add(task);
                    for (int i = 0; i < main.pendingTasks.size(); i++) {
                        if (main.pendingTasks.get(i).name.equals(task.name)) {
                            main.pendingTasks.remove(i);
                            break;
                        }
                    }
                }
                break;
            default:
                // Any exception ends this drain quietly, leaving the failing task and those after
                // it in the list; onPostExecute still calls finishProcessing.
                try {
                    while (main.tasks.size() > 0) {
                        task = main.tasks.get(0);
                        TaskManager2.executeTask(task, main.context, main.activity);
                        completed.add(task);
                        for (int i = 0; i < main.tasks.size(); i++) {
                            if (main.tasks.get(i).name.equals(task.name)) {
                                main.tasks.remove(i);
                                break;
                            }
                        }

                        if (main.activity != null) {
                            AppController.getInstanceWithContext(main.activity).runDeferred(task, "TASK_COMPLETED_DO_AFTER");
                        } else {
                            AppController.getInstanceWithContext(main.context).runDeferred(task, "TASK_COMPLETED_DO_AFTER");
                        }
                    }
                } catch (Exception ignored) {
                }
        }
    }

    public void finishProcessing() {
        // Runs on the UI thread after the drain and calls the manager's stop method for the queue
        // drained, for example mode 2 calls stopProcessingSnackbar.
        switch (mode) {
            case 1:
                main.stopProcessingMoveTasks();
                break;
            case 0:
                main.stopProcessingCustomTasks();
                break;
            case 2:
                main.stopProcessingSnackbar();
                break;
            default:
                main.stopProcessing();
        }
    }


    public QueueTaskRunner(TaskManager2 main, int type) {
        this.main = main;
        mode = type;
    }
}
