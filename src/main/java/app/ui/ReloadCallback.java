/*
 * Links a confirmation dialog to the activity's task queue so that only a yes answer starts work.
 */
package app.ui;

import android.app.Dialog;

import app.dialog.DialogCallback;
import app.task.PowerCommandTask;
import app.task.TaskManager;

/**
 * When the dialog's onPositive fires, queues PowerCommandTask(2) through the activity's
 * TaskManager. The other callbacks do nothing.
 */
public final class ReloadCallback implements DialogCallback {
    public final MainItemClickListener owner;

    public ReloadCallback(MainItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onNeutral() {
    }

    @Override
    public final void onPositive(Dialog dialog) {
        // The TaskManager is looked up per activity from the owner's fragment, which needs to be
        // attached when the answer arrives.
        TaskManager manager = TaskManager.getInstanceForActivity(owner.fragment.getActivity());
        manager.addTask(new PowerCommandTask(2));
    }

    @Override
    public final void onNegative(Dialog dialog) {
    }

    @Override
    public final void onDismissed() {
    }
}
