/*
 * Click listener that opens a PasswordDialog in mode 0 over the password protection screen.
 * PasswordProtectionChangeListener also calls it directly when protection is switched on without a
 * PIN.
 */
package app.prefs;

import androidx.preference.Preference;

import app.dialogs.PasswordDialog;

/** Asks for a new PIN. */
public final class ChangePinClickListener implements Preference.OnPreferenceClickListener {
    public final PasswordProtectionFragment fragment;

    public ChangePinClickListener(PasswordProtectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        PasswordDialog dialog = new PasswordDialog();
        dialog.mode = 0;
        dialog.activity = fragment.getActivity();
        // Any exception from show is swallowed, and the click is still reported as handled.
        try {
            dialog.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
        } catch (Exception ignored) {
        }
        return true;
    }
}
