/*
 * Dialog callback for a MainItemClickListener: confirming queues a StationUpdateTask at normal
 * priority on the TaskManager of the owner fragment's activity.
 */
package app.ui;

import android.app.Dialog;

import app.dialog.DialogCallback;
import app.task.StationUpdateTask;
import app.task.TaskManager;
import app.task.TaskPriority;

public final class RefreshDialogCallback implements DialogCallback {
    public final MainItemClickListener owner;

    public RefreshDialogCallback(MainItemClickListener owner){
        this.owner = owner;
    }

    @Override
    public final void onNeutral() {
    }
    @Override
    public final void onNegative(Dialog dialog) {
    }
    /**
     * Only the positive button queues a station update; the other callbacks do nothing.
     */
    @Override
    public final void onPositive(Dialog dialog) {
        // The activity is looked up at click time, so the fragment must still be attached for
        // getActivity to return it.
        TaskManager.getInstanceForActivity(this.owner.fragment.getActivity()).addTask(new StationUpdateTask(TaskPriority.NORMAL, false));
    }
    @Override
    public final void onDismissed() {
    }

}
