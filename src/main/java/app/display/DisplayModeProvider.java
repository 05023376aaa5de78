/*
 * Reads the default display's modes through the weakly held context and asks for another mode by
 * writing preferredDisplayModeId into targetWindow's layout attributes. Results go to handler as
 * messages: ModeChangeListener sends 1 once the display reports handler.requestedModeId, and
 * setModeId sends 3 when there is no window or the attribute cannot be written. The overlay
 * receiver applies the same requested id again when its broadcast arrives. finishSwitch clears
 * switchInProgress and unregisters the display listener and the receiver.
 */
package app.display;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicBoolean;

import de.zenrotec.dreamplayer.uhdhelper.Display;

/**
 * The display's current and supported modes, and the switch to another mode through the window's
 * preferred display mode. On Fire TV a confirmation overlay may be asked for first.
 */
public final class DisplayModeProvider {
    /**
     * Weak so the provider does not keep an activity alive; once the context is collected,
     * getDisplay returns null and the mode queries give null or an empty array.
     */
    public final WeakReference<Context> contextRef;
    public final DisplayManager displayManager;
    /**
     * Holds requestedModeId, the id that both the overlay receiver and ModeChangeListener work
     * with.
     */
    public final DisplayModeHandler handler = new DisplayModeHandler(this);
    public final AtomicBoolean switchInProgress = new AtomicBoolean(false);
    public DisplayModeCallback listener;
    public DisplayManager.DisplayListener displayListener;
    /**
     * finishSwitch unregisters only while this is true, because unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    public boolean receiverRegistered;
    public Window targetWindow;
    public boolean showOverlay;
    public boolean overlayConfirmed;
    public final BroadcastReceiver overlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Set before the mode is applied, so the flag is already true when the display reports
            // the new mode.
            overlayConfirmed = true;
            // A null field makes setModeId look preferredDisplayModeId up by reflection.
            setModeId(handler.requestedModeId, null);
        }
    };

    public DisplayModeProvider(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    private android.view.Display getDisplay() {
        Context context = contextRef.get();
        return context == null ? null : ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    private static Display.Mode toMode(android.view.Display.Mode mode) {
        return new Display.Mode(mode.getModeId(), mode.getPhysicalWidth(), mode.getPhysicalHeight(), mode.getRefreshRate());
    }

    public final Display.Mode getCurrentMode() {
        android.view.Display display = getDisplay();
        return display == null ? null : toMode(display.getMode());
    }

    /**
     * Keeps the platform's order, so findMode returns the first fitting mode in that order.
     */
    public final Display.Mode[] getSupportedModes() {
        android.view.Display display = getDisplay();
        if (display == null) {
            return new Display.Mode[0];
        }
        android.view.Display.Mode[] modes = display.getSupportedModes();
        Display.Mode[] result = new Display.Mode[modes.length];
        for (int i = 0; i < modes.length; i++) {
            result[i] = toMode(modes[i]);
        }
        return result;
    }

    /**
     * The mode of the given resolution whose refresh rate, at the given scale and rounding mode,
     * is the requested one or at most 0.1 Hz away from it (so 59.94 matches 60); null
     * when there is none.
     */
    public final Display.Mode findMode(String resolution, BigDecimal refreshRate, int scale, int roundingMode) {
        // Both sides are rounded the same way; at scale 1 with half-up rounding, a wanted 59.94
        // becomes 59.9 and a 60 Hz mode 60.0, a difference of 0.1 that still matches, while a 50
        // Hz mode (9.9 away) does not.
        BigDecimal wanted = refreshRate.setScale(scale, roundingMode);
        for (Display.Mode mode : getSupportedModes()) {
            // new BigDecimal of a binary floating value keeps its full binary expansion, so
            // setScale is what lets the two rates compare at the chosen precision.
            BigDecimal rate = new BigDecimal(mode.refreshRate).setScale(scale, roundingMode);
            if (mode.resolution.equals(resolution) && rate.subtract(wanted).abs().compareTo(new BigDecimal("0.1")) <= 0) {
                return mode;
            }
        }
        return null;
    }

    /** Asks the window for the mode; field is WindowManager.LayoutParams.preferredDisplayModeId. */
    public final void setModeId(int modeId, Field field) {
        // Read once, so the whole request works on one window even if the field changes meanwhile.
        Window window = targetWindow;
        if (window == null) {
            handler.sendMessage(handler.obtainMessage(3));
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        try {
            Field target = field != null ? field : attributes.getClass().getDeclaredField("preferredDisplayModeId");
            // setAttributes is needed afterwards, since only it makes the window manager apply the
            // changed attributes.
            target.setInt(attributes, modeId);
            window.setAttributes(attributes);
        } catch (Exception e) {
            handler.sendMessage(handler.obtainMessage(3));
        }
    }

    /** Ends the switch: stops listening to the display and the overlay. */
    public final void finishSwitch() {
        // Cleared before the unregistering, so the flag is reset even if one of those calls
        // throws.
        switchInProgress.set(false);
        if (displayListener != null && displayManager != null) {
            displayManager.unregisterDisplayListener(displayListener);
            displayListener = null;
        }
        Context context = contextRef.get();
        if (receiverRegistered && context != null) {
            context.unregisterReceiver(overlayReceiver);
            receiverRegistered = false;
        }
    }
}
