/*
 * Connects a seek bar to playback. Position changes made by the user are kept in the activity's
 * pendingCounter while the thumb moves, and the seek happens only when the touch ends, after which
 * the controls' hide timer is restarted.
 */
package app.dialog;

import android.widget.SeekBar;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final PlayerBaseActivity owner;

    public SeekBarListener(final PlayerBaseActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by code rather than by the user are ignored, so refreshing the bar's
        // progress never overwrites a position the user is choosing.
        if (fromUser) {
            final PlayerBaseActivity activity = owner;
            activity.pendingCounter = progress;
            activity.getClass();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        final PlayerBaseActivity activity;
        activity = owner;
        if (activity.player != null) {
            final int seekMode = activity.seekMode;
            // Mode 0 seeks with progress / 100, so 50 becomes 0.5. Any other mode passes the raw
            // progress to seekToSeconds. Nothing happens while player is null.
            if (seekMode == 0) {
                activity.player.seekToPosition(seekMode, ((float) activity.pendingCounter) / 100.0F);
                activity.restartHideTimer();
            } else {
                activity.player.seekToSeconds(activity.pendingCounter);
                activity.restartHideTimer();
            }
        }
    }
}
