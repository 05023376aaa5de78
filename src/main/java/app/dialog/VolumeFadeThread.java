/*
 * Sleeps two seconds, then acts only if it is still the activity's volumeAnimThread. It clears
 * that field and posts two ViewUpdateRunnables that share one OverlayOwner: action 0 restores the
 * buttons and action 1 hides the volume bar.
 */
package app.dialog;

import android.graphics.drawable.Drawable;

import de.zenrotec.dvbc.tv.player.R;

/**
 * Two seconds after the last volume change it hides the volume bar (keeping its space) and gives the volume buttons
 * their normal background back. A newer change interrupts it, and then it does nothing.
 */
public final class VolumeFadeThread extends Thread {
    public final PlayerBaseActivity activity;
    public final Drawable unselected;

    public VolumeFadeThread(PlayerBaseActivity activity, Drawable unselected) {
        this.activity = activity;
        this.unselected = unselected;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            return;
        }
        // Also covers a replacement whose interrupt arrived after the sleep had ended, so only the
        // latest thread hides the bar.
        if (activity.volumeAnimThread != this) {
            return;
        }
        activity.volumeAnimThread = null;
        OverlayOwner views = new OverlayOwner(activity.getWindow().getDecorView(), R.id.imageButtonIntermediateButtonVolMin, R.id.imageButtonIntermediateButtonVolMax, unselected, R.id.progressBarVolume);
        activity.runOnUiThread(new ViewUpdateRunnable(views, 0));
        activity.runOnUiThread(new ViewUpdateRunnable(views, 1));
    }
}
