/*
 * Resets teletext by stopping the readers held in the shared TeletextState.
 */
package app.teletext;

import app.dialog.BasePlayerActivity;
import teletext.TeletextState;

public final class TeletextUtil {
    /** Stops the teletext readers started for the player. */
    public static void reset(BasePlayerActivity activity) {
        TeletextState.stopReaders();
    }
}
