/*
 * Handles a dialog button that turns high-quality covers off. It writes false to
 * check_use_cover_hq and unchecks the held preference when it is a switch or a check box.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;

import app.ui.ProfilePreferences;

public final class MiscHqCoverDisableListener implements DialogInterface.OnClickListener {
    public final Preference preference;

    public MiscHqCoverDisableListener(Preference preference) {
        this.preference = preference;
    }

    @Override
    // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface di, int id) {
        ProfilePreferences.getInstance().putBoolean("check_use_cover_hq", false);
        // Preferences of any other type keep their checked look; only the profile value is
        // cleared.
        if (this.preference instanceof SwitchPreference) {
            ((SwitchPreference) this.preference).setChecked(false);
        } else if (this.preference instanceof CheckBoxPreference) {
            ((CheckBoxPreference) this.preference).setChecked(false);
        }
    }
}
