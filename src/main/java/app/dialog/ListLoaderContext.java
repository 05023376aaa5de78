/*
 * A background thread waits 300 ms, clears the activity's fadeThread, then posts a
 * ViewUpdateRunnable with action 0, which gives both buttons the unselected drawable on the UI
 * thread.
 */
package app.dialog;

import android.graphics.drawable.Drawable;

import de.zenrotec.dvbc.tv.player.R;

/**
 * Gives the rewind and forward buttons their normal background back a moment after a press
 * highlighted one of them.
 */
public final class ListLoaderContext extends Thread {
    public final PlayerBaseActivity activity;
    public final Drawable unselected;

    public ListLoaderContext(PlayerBaseActivity activity, Drawable unselected) {
        this.activity = activity;
        this.unselected = unselected;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException ignored) {
        }
        activity.fadeThread = null;
        activity.runOnUiThread(new ViewUpdateRunnable(new OverlayOwner(activity.getWindow().getDecorView(), R.id.imageButtonRewind, R.id.imageButtonForward, unselected, 0), 0));
    }
}
