package app.ui;

import android.app.Activity;
import app.background.TaskRunnable;
import app.dialogs.ImportProgressDialog;

public final class FragmentUiRunnable implements Runnable {
    public final MainItemClickListener listener;
    public final ImportProgressDialog dialog;

    public FragmentUiRunnable(MainItemClickListener mainItemClickListener, ImportProgressDialog importProgressDialog) {
        this.listener = mainItemClickListener;
        this.dialog = importProgressDialog;
    }

    @Override
    public final void run() {
        // Runs action 7 on the fragment's UI thread. The fragment must still be attached, or
        // getActivity() returns null and the action is skipped.
        Activity activity = this.listener.fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new TaskRunnable(this, 7));
    }
}
