/*
 * Timer task that moves its work onto the UI thread by wrapping itself in a TaskRunnable with code
 * 6, which carries the force and quiet values along.
 */
package app.ui;

import app.background.TaskRunnable;
import de.zenrotec.dreamepg.MainActivityTV;

import java.util.TimerTask;

public final class UiThreadTimerTask extends TimerTask {

    public final MainActivityTV activity;
    public final boolean force;
    public final boolean quiet;

    public UiThreadTimerTask(MainActivityTV activity, boolean force, boolean quiet) {
        super();
        this.activity = activity;
        this.force = force;
        this.quiet = quiet;
    }

    @Override
    public final void run() {
        Runnable runnable = new TaskRunnable(this, 6);
        activity.runOnUiThread(runnable);
    }
}
