/*
 * Dispatches on mode. Modes 0 and 1 stop the player or fallbackPlayer with the same flags and do
 * nothing when it is null. Any mode other than 0 or 1, not just 2, closes the menu.
 * CheckedChangeListener and TouchListenerImpl call run inline rather than posting it, so it runs
 * on their thread.
 */
package app.dialog;

import android.view.View;

import de.zenrotec.dvbc.tv.player.R;

/**
 * Player work that must run on the UI thread: 0 stops the main ExoPlayer engine, 1 the
 * picture-in-picture ExoPlayer engine, and 2 closes the player's menu.
 */
public final class PlayerRunnable implements Runnable {
    public final PlayerBaseActivity activity;
    public final int mode;

    public PlayerRunnable(PlayerBaseActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                if (activity.player != null) {
                    activity.player.stopMedia(true, false, true);
                }
                break;
            case 1:
                if (activity.fallbackPlayer != null) {
                    activity.fallbackPlayer.stopMedia(true, false, true);
                }
                break;
            default:
                // The menu, the info bar and the bottom bar go; the hide timer is no longer needed.
                if (activity.hideTimerTask != null) {
                    // The field is cleared before cancel, so the cancelled task no longer matches
                    // hideTimerTask and cannot close the menu a second time.
                    CheckedChangeListener hideTimer = activity.hideTimerTask;
                    activity.hideTimerTask = null;
                    hideTimer.cancel(true);
                }
                activity.findViewById(R.id.intermediateMenu).setVisibility(View.GONE);
                activity.findViewById(R.id.progressBarLayout).setVisibility(View.GONE);
                activity.bottomBarVisible = false;
                activity.menuSection = 1;
                break;
        }
    }
}
