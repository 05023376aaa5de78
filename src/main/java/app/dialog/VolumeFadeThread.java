package app.dialog;

import android.graphics.drawable.Drawable;
import android.view.View;

import de.zenrotec.dvbc.tv.player.R;

/**
 * Two seconds after the last volume change it hides the volume bar and gives the volume buttons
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
        activity.runOnUiThread(() -> {
            if (activity.volumeAnimThread != VolumeFadeThread.this) {
                return;
            }
            activity.findViewById(R.id.progressBarVolume).setVisibility(View.GONE);
            activity.findViewById(R.id.imageButtonIntermediateButtonVolMin).setBackground(unselected);
            activity.findViewById(R.id.imageButtonIntermediateButtonVolMax).setBackground(unselected);
            activity.volumeAnimThread = null;
        });
    }
}
