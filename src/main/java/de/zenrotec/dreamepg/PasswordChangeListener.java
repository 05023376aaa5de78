/*
 * Fills the external and FTP password preferences with a newly entered password when they are
 * still empty and leaves any that are already set unchanged. It recreates the activity if either
 * field was filled and always accepts the entered value.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.ui.ProfilePreferences;

public final class PasswordChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public PasswordChangeListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        boolean changed = false;
        if (ProfilePreferences.getInstance().getString2("edittext_password_external", "").length() == 0) {
            ProfilePreferences.getInstance().putString("edittext_password_external", (String) value);
            changed = true;
        }
        if (ProfilePreferences.getInstance().getString2("edittext_password_ftp", "").length() == 0) {
            ProfilePreferences.getInstance().putString("edittext_password_ftp", (String) value);
            changed = true;
        }
        // Recreation is skipped when both fields already held a password, so after an edit fills
        // them, later edits no longer recreate the activity.
        if (changed) {
            this.fragment.getActivity().recreate();
        }
        return true;
    }
}
