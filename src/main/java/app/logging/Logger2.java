/*
 * Static helpers only, and the private constructor keeps the class from being instantiated.
 */
package app.logging;

import android.app.Fragment;
import android.graphics.drawable.Drawable;

import app.epg2.AppController;
import app.ui.ProfilePreferences;

import java.util.Collections;
import java.util.List;

/**
 * Shortcuts for fragments and log lines built from a prefix and a value.
 */
public final class Logger2 {
    private Logger2() {
    }

    /**
     * Appends to the caller's builder in place, so a reused builder grows with each call.
     */
    public static void log(StringBuilder prefix, String value, boolean toast, boolean error, boolean always) {
        AppController.log(prefix.append(value).toString(), toast, error, always);
    }

    public static void logException(Exception e, StringBuilder message, boolean toast, boolean error, boolean always) {
        // Only the message text and the exception reach AppController.logException.
        AppController.logException(message.toString(), e);
    }

    public static boolean getBooleanFor(Fragment fragment, String key, boolean defaultValue) {
        // Reads through the profile preferences of the fragment's activity, so the fragment must
        // be attached.
        return ProfilePreferences.getInstanceFor(fragment.getActivity()).getBoolean2(key, defaultValue);
    }

    public static Drawable getDrawableFor(Fragment fragment, int resId) {
        // The activity theme resolves themed attributes inside the drawable.
        return fragment.getResources().getDrawable(resId, fragment.getActivity().getTheme());
    }

    public static void addAll(List<String> list, String... values) {
        // Values are appended in argument order after any existing entries.
        Collections.addAll(list, values);
    }
}
