/*
 * Runs once on the Timer's thread. It cancels the timer so that no further runs follow, then posts
 * the hiding of the image and the layout to the activity's UI thread, because views may only be
 * changed there.
 */
package app.dialog;

import android.view.View;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import de.zenrotec.dreamepg.TVVideoActivity;

/**
 * Removes the first-start key help from the player once its time is up, and stops its timer.
 */
public final class HelpOverlayTask extends TimerTask {
    public final TVVideoActivity activity;
    public final ImageView image;
    public final View layout;
    public final Timer timer;

    public HelpOverlayTask(TVVideoActivity activity, ImageView image, View layout, Timer timer) {
        this.activity = activity;
        this.image = image;
        this.layout = layout;
        this.timer = timer;
    }

    @Override
    public void run() {
        timer.cancel();
        activity.runOnUiThread(() -> {
            image.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        });
    }
}
