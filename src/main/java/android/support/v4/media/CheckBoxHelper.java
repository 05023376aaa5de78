/*
 * The dialog serves only to reach its activity, which picks the ProfilePreferences instance that
 * is read. The result of getBoolean2 goes straight to setChecked, so this must be called while the
 * dialog is attached.
 */
package android.support.v4.media;

import android.app.DialogFragment;
import android.widget.CheckBox;

import app.ui.ProfilePreferences;

/** Checkbox states stored as preferences. */
public final class CheckBoxHelper {

    /** Checks the box as the preference says, or as defaultValue while it is unset. */
    public static void setCheckBoxState(DialogFragment dialog, String key, boolean defaultValue, CheckBox checkBox) {
        checkBox.setChecked(ProfilePreferences.getInstanceFor(dialog.getActivity()).getBoolean2(key, defaultValue));
    }
}
