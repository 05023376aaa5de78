/*
 * Static helpers with no shared state. One reads the license state from TimerHelper, and two read
 * boolean profile preferences through a fragment's or a dialog's activity. One hides the soft
 * keyboard and one checks for null. The rest join strings, or start and finish StringBuilders that
 * callers keep appending to.
 */
package android.support.v4.media;

import android.app.Activity;
import android.app.Fragment;
import android.widget.CheckBox;

import app.dialogs.DataUpdateDialog;
import app.ui.ProfilePreferences;
import app.ui.TimerHelper;

/**
 * The app's small shared helpers: text joined in pieces, the paid check, preference flags of a screen and
 * the current time.
 */
public final class g_2 {
    private g_2() {
    }

    /** Whether this installation is paid (licensed or purchased). */
    public static boolean B() {
        return TimerHelper.isLicensed();
    }

    /** The boolean preference of the fragment's activity. */
    public static boolean C(Fragment fragment, String key, boolean defaultValue) {
        return ProfilePreferences.getInstanceFor(fragment.getActivity()).getBoolean2(key, defaultValue);
    }

    /** The current time in milliseconds. */
    public static long c() {
        // This is wall-clock milliseconds, so it jumps if the device clock is changed.
        // TaskRunnable also uses the value as a per-run id.
        return System.currentTimeMillis();
    }

    /** Sets the check box from the boolean preference of the dialog's activity. */
    public static void w(DataUpdateDialog dialog, String key, boolean defaultValue, CheckBox checkBox) {
        checkBox.setChecked(ProfilePreferences.getInstanceFor(dialog.getHostActivity()).getBoolean2(key, defaultValue));
    }

    /** Fails when the value is missing. */
    public static void x(Object value) {
        if (value == null) {
            // A null value throws NullPointerException with no message, and any other value
            // returns normally.
            throw new NullPointerException();
        }
    }

    /** Closes the activity's soft keyboard, if it shows. */
    public static void u(Activity activity) {
        // getCurrentFocus() is read twice. With no focused view there is no window token to pass,
        // so nothing is hidden. Flag 0 asks for no extra hiding options.
        if (activity.getCurrentFocus() != null) {
            ((android.view.inputmethod.InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static String k(String a, String b) {
        // String concatenation turns a null argument into the text null instead of throwing.
        return a + b;
    }

    public static String D(String a, String b, String c) {
        return a + b + c;
    }

    public static String l(String a, String b, String c) {
        return a + b + c;
    }

    public static String f(String a, int b) {
        // The int is appended in decimal, so f("ch", 7) gives ch7.
        return a + b;
    }

    public static StringBuilder p(String a, int b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    public static StringBuilder q(String a, int b, String c, int d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder o(String a) {
        return new StringBuilder(a);
    }

    public static StringBuilder r(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static String n(StringBuilder sb, String a, String b, String c) {
        // This appends to, and so changes, the caller's builder, then returns its whole content,
        // including what it held before.
        return sb.append(a).append(b).append(c).toString();
    }

    public static String m(StringBuilder sb, int a, String b) {
        return sb.append(a).append(b).toString();
    }
}
