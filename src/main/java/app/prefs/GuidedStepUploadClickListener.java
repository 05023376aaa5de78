/*
 * Opens the guided step wizard in settings upload mode when its preference is clicked, after
 * setting the "guidedstep_workaround" flag in the profile preferences.
 */
package app.prefs;

import android.content.Intent;

import androidx.preference.Preference;

import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.GuidedStepWizardActivity;

public final class GuidedStepUploadClickListener implements Preference.OnPreferenceClickListener {

    public final MainSettingsFragment fragment;

    public GuidedStepUploadClickListener(MainSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Writes the same flag as the download listener. The two listeners differ only in which
        // boolean extra they put on the intent.
        ProfilePreferences.getInstanceFor(fragment.getActivity()).putBoolean("guidedstep_workaround", true);
        Intent intent = new Intent(fragment.getActivity(), GuidedStepWizardActivity.class);
        intent.putExtra("uploadsettings", true);
        fragment.startActivity(intent);

        return true;
    }
}
