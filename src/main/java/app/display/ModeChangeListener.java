/*
 * Checks, on every change of any display, whether the current mode id equals
 * handler.requestedModeId, and if so sends message 1 to the provider's handler; additions and
 * removals of displays are ignored.
 */
package app.display;

import android.hardware.display.DisplayManager;

/**
 * Watches the display during a mode switch and reports to the handler once the requested mode is
 * active.
 */
public final class ModeChangeListener implements DisplayManager.DisplayListener {
    public final DisplayModeProvider provider;

    public ModeChangeListener(DisplayModeProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }

    @Override
    public void onDisplayChanged(int displayId) {
        // The display id is not compared, so a change of any display triggers the check;
        // getCurrentMode is null once the provider's context is gone, and then nothing is sent.
        if (provider.getCurrentMode() != null && provider.getCurrentMode().modeId == provider.handler.requestedModeId) {
            provider.handler.sendMessage(provider.handler.obtainMessage(1));
        }
    }
}
