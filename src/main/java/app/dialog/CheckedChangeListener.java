/*
 * Runs either as a hide timer that polls a shared static delay or as a one-shot stop of the
 * fallback player, chosen by mode; the second constructor fixes mode 1. A VLC fallback is stopped
 * in the background. Any other engine is stopped in onPostExecute on the UI thread, which also
 * hides both picture-in-picture surfaces and clears pipStopping. When the timer ends, the menu is
 * closed through PlayerRunnable mode 2, but only if this task is still hideTimerTask.
 */
package app.dialog;

import android.os.AsyncTask;
import android.view.View;

import de.zenrotec.dvbc.tv.player.R;
import vlc.VlcPlayer;

/**
 * The player's background tasks. With a delay it is the menu's hide timer: it waits until the
 * delay has passed without a key press (a key press stores the delay in
 * PlayerBaseActivity.cachedPosition, which starts the wait again) and then closes the menu.
 * Without one it stops the picture-in-picture engine.
 */
public final class CheckedChangeListener extends AsyncTask<Void, Void, Void> {
    public final PlayerBaseActivity activity;
    public final int delay;
    public final int mode;

    public CheckedChangeListener(PlayerBaseActivity activity, int delay, int mode) {
        this.activity = activity;
        this.delay = delay;
        this.mode = mode;
    }

    public CheckedChangeListener(PlayerBaseActivity activity, Object unused) {
        this.activity = activity;
        this.delay = -1;
        this.mode = 1;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (mode == 1) {
            // VLC is stopped off the UI thread here; other engine types wait for onPostExecute.
            if (activity.fallbackPlayer instanceof VlcPlayer) {
                activity.fallbackPlayer.stopMedia(true, true, true);
            }
            return null;
        }
        int wait = delay;
        // Clearing the shared value first means a key press made before this timer started cannot
        // restart it.
        PlayerBaseActivity.cachedPosition = -1;
        long start = System.currentTimeMillis();
        // Polls every 100 ms, so the close comes up to about 100 ms late. Example: with delay
        // 5000, a key press at 3000 ms stores 5000, and the menu closes near 8000 ms.
        while (!isCancelled() && System.currentTimeMillis() - start < wait) {
            if (PlayerBaseActivity.cachedPosition >= 0) {
                wait = PlayerBaseActivity.cachedPosition;
                PlayerBaseActivity.cachedPosition = -1;
                start = System.currentTimeMillis();
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // cancel(true) interrupts the sleep. A cancelled AsyncTask gets onCancelled
                // instead of onPostExecute, so the menu is not closed.
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mode == 1) {
            if (activity.fallbackPlayer != null && !(activity.fallbackPlayer instanceof VlcPlayer)) {
                activity.fallbackPlayer.stopMedia(true, false, true);
            }
            activity.fallbackPlayer = null;
            activity.findViewById(R.id.player_surface_pip).setVisibility(View.GONE);
            activity.findViewById(R.id.player_surface_vlc_pip).setVisibility(View.GONE);
            activity.pipStopping = false;
        } else if (activity.hideTimerTask == this) {
            activity.hideTimerTask = null;
            new PlayerRunnable(activity, 2).run();
        }
    }
}
