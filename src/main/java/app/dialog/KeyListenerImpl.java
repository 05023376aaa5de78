/*
 * Sends a touch click down the same path as a remote key press. It sets menu section 1 and the
 * focused button id, refreshes the button states, then feeds DPAD_CENTER to the activity's key
 * navigation.
 */
package app.dialog;

import android.view.KeyEvent;
import android.view.View;

import de.zenrotec.dvbc.tv.player.R;

/**
 * A click on a button of the player's menu: it takes the focus there and is handled like the
 * select key on it. The mode names the button: 0 teletext, 1 pause, 2 seek bar, 3 close,
 * 4 picture-in-picture, 5 mute, 6 play.
 */
public final class KeyListenerImpl implements View.OnClickListener {
    /**
     * Indexed by mode, so the order must match the mode list above. A mode outside 0 to 6 throws
     * ArrayIndexOutOfBoundsException on click.
     */
    private static final int[] BUTTONS = {R.id.imageButtonTeletext, R.id.imageButtonPause, R.id.seekBar, R.id.imageButtonIntermediateButton2, R.id.imageButtonPiP, R.id.imageButtonIntermediateButton1, R.id.imageButtonPlay};
    public final PlayerBaseActivity activity;
    public final int mode;

    public KeyListenerImpl(PlayerBaseActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        activity.menuSection = 1;
        activity.focusedButtonId = BUTTONS[mode];
        activity.updateButtonStates(false, false);
        activity.handleKeyNavigation(KeyEvent.KEYCODE_DPAD_CENTER);
    }
}
