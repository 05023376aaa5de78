/*
 * Change listener on the protection switch. Switching it on while pin1 is empty opens the PIN
 * dialog through ChangePinClickListener, and the change is accepted either way.
 */
package app.prefs;

import androidx.preference.Preference;

import app.ui.ProfilePreferences;

/** Turning the protection on without a PIN asks for one first. */
public final class PasswordProtectionChangeListener implements Preference.OnPreferenceChangeListener {
    public final PasswordProtectionFragment fragment;

    public PasswordProtectionChangeListener(PasswordProtectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The empty default makes a missing pin1 count as no PIN. Turning protection off, or on
        // when a PIN exists, does nothing extra.
        if ((Boolean) newValue && ProfilePreferences.getInstanceFor(fragment.getActivity()).getString2("pin1", "").length() == 0) {
            new ChangePinClickListener(fragment).onPreferenceClick(preference);
        }
        // Returns true before the dialog has any result, so the switch turns on whatever the user
        // does in the dialog.
        return true;
    }
}
