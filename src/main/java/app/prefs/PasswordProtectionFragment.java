/*
 * Builds the password protection screen from a resource, records the stored values of the three
 * lock switches, and wires the PIN and protected-list entries to their listeners. When the view is
 * destroyed, each switch is compared with its recorded value. Any difference clears the PIN
 * success flag and the unlocked bouquet and directory sets, then queues an activity restart.
 */
package app.prefs;

import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import app.epg2.AppController;
import app.ui.ProfilePreferences;

import java.util.HashSet;

public final class PasswordProtectionFragment extends LeanbackPreferenceFragment {
    /**
     * Read with fallbacks false, true and false. onDestroyView compares the switches against these
     * captured values, not against whatever is stored at that time.
     */
    public boolean passwordProtectionInitial;
    public boolean settingsLockInitial;
    public boolean appLockInitial;

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        final String root = getArguments().getString("root", null);
        final int preferenceResource = getArguments().getInt("preferenceResource");
        if (root == null) {
            addPreferencesFromResource(preferenceResource);
        } else {
            setPreferencesFromResource(preferenceResource, root);
        }

        passwordProtectionInitial = ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("check_password_protection", false);
        settingsLockInitial = ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("check_password_protect_settings", true);
        appLockInitial = ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("check_password_protect_app", false);

        // This key and "buttonChangePIN" must exist in the resource. The bouquet and directory
        // entries below are optional and skipped when absent.
        final Preference buttonPasswordProtection = findPreference("check_password_protection");
        buttonPasswordProtection.setOnPreferenceChangeListener(new PasswordProtectionChangeListener(this));

        final Preference buttonChangePin = findPreference("buttonChangePIN");
        buttonChangePin.setOnPreferenceClickListener(new ChangePinClickListener(this));

        if (findPreference("buttonPasswordBouquets") != null)
            findPreference("buttonPasswordBouquets").setOnPreferenceClickListener(new ProtectedBouquetsClickListener(this));

        if (findPreference("buttonPasswordDirs") != null)
            findPreference("buttonPasswordDirs").setOnPreferenceClickListener(new ProtectedDirsClickListener(this));
    }

    @Override
    public final void onDestroyView() {
        // All three keys must be SwitchPreferences, or the cast fails. Example: protection started
        // off and the user turned it on, so changed is true and the later switches are not even
        // read.
        boolean changed = ((SwitchPreference) findPreference("check_password_protection")).isChecked() != passwordProtectionInitial;
        changed = changed || (((SwitchPreference) findPreference("check_password_protect_settings")).isChecked() != settingsLockInitial);
        changed = changed || (((SwitchPreference) findPreference("check_password_protect_app")).isChecked() != appLockInitial);

        if (changed) {
            // pin_success is set false and both unlocked sets are replaced with empty ones before
            // the restart is queued.
            ProfilePreferences.getInstanceFor(this.getActivity()).putBoolean("pin_success", false);
            ProfilePreferences.getInstanceFor(this.getActivity()).putStringSet("unlocked_bqs", new HashSet<String>());
            ProfilePreferences.getInstanceFor(this.getActivity()).putStringSet("unlocked_dirs", new HashSet<String>());
            AppController.getInstanceWithContext(this.getActivity()).runDeferred(null, "RESTART_ACTIVITY");
        }

        super.onDestroyView();
    }
}
