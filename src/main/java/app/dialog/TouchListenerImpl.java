/*
 * Hiding reuses PlayerRunnable mode 2, which also cancels the hide timer. Showing only makes
 * progressBarLayout visible and leaves the menu and bottomBarVisible unchanged.
 */
package app.dialog;

/**
 * Hides the player's menu and info bar (true) or shows the info bar again (false), on the UI
 * thread.
 */
public final class TouchListenerImpl implements Runnable {
    public final PlayerBaseActivity activity;
    public final boolean hide;

    public TouchListenerImpl(PlayerBaseActivity activity, boolean hide) {
        this.activity = activity;
        this.hide = hide;
    }

    @Override
    public void run() {
        if (hide) {
            new PlayerRunnable(activity, 2).run();
        } else {
            activity.findViewById(de.zenrotec.dvbc.tv.player.R.id.progressBarLayout).setVisibility(android.view.View.VISIBLE);
        }
    }
}
