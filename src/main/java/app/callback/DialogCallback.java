/*
 * Holds the version task, the keep-open flag and the activity that a dismissal acts on. The three
 * button callbacks do nothing, so dismissal is the only path that changes any state.
 */
package app.callback;

import android.app.Activity;
import android.app.Dialog;

import app.task.VersionTask;

/** The version message's answer: closing a message that may not be kept open ends the activity. */
public final class DialogCallback implements app.dialog.DialogCallback {
    public final VersionTask task;
    public final boolean keepOpen;
    public final Activity activity;

    public DialogCallback(VersionTask task, boolean keepOpen, Activity activity) {
        this.task = task;
        this.keepOpen = keepOpen;
        this.activity = activity;
    }

    @Override
    public void onPositive(Dialog dialog) {
    }

    @Override
    public void onDismissed() {
        // With keepOpen false, every dismissal finishes the activity; with true, it stays running.
        if (!keepOpen) {
            activity.finish();
        }
    }

    @Override
    public void onNeutral() {
    }

    @Override
    public void onNegative(Dialog dialog) {
    }
}
