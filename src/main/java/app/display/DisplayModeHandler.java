/*
 * Bound to the main looper, so messages sent from any thread are handled on the main thread.
 * Messages 1 and 3 both end the switch through the provider and differ only in the log line.
 * Message 5 sets requestedModeId itself unless the provider reports overlayConfirmed, and other
 * codes are ignored.
 */
package app.display;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Ends a display mode switch on the main thread. Message 1 reports the new mode, 3 a switch that
 * failed or was refused, and 5 the end of the wait for Fire TV's confirmation overlay, after which
 * the mode is set anyway.
 */
public final class DisplayModeHandler extends Handler {
    public final DisplayModeProvider provider;
    public DisplayModeCallback listener;
    /**
     * Starts at -1. Message 1 logs, and message 5 applies, whatever value is set here when the
     * message arrives.
     */
    public int requestedModeId = -1;

    public DisplayModeHandler(DisplayModeProvider provider) {
        super(Looper.getMainLooper());
        this.provider = provider;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                Log.i("dreamPlayer", "Display mode changed to " + requestedModeId);
                provider.finishSwitch();
                break;
            case 3:
                Log.i("dreamPlayer", "Display mode switch failed");
                provider.finishSwitch();
                break;
            case 5:
                if (!provider.overlayConfirmed) {
                    provider.setModeId(requestedModeId, null);
                }
                break;
            default:
                break;
        }
    }
}
