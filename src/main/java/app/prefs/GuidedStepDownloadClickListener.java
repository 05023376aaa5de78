/*
 * Opens the guided step wizard in settings download mode when its preference is clicked, after
 * setting the "guidedstep_workaround" flag in the profile preferences.
 */
package app.prefs;

import android.content.Intent;

import androidx.preference.Preference;

import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.GuidedStepWizardActivity;

public final class GuidedStepDownloadClickListener implements Preference.OnPreferenceClickListener {

    public final MainSettingsFragment fragment;

    public GuidedStepDownloadClickListener(MainSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The flag is written before the activity starts, so it is already set when the wizard
        // opens.
        ProfilePreferences.getInstanceFor(fragment.getActivity()).putBoolean("guidedstep_workaround", true);
        Intent intent = new Intent(fragment.getActivity(), GuidedStepWizardActivity.class);
        intent.putExtra("downloadsettings", true);
        fragment.startActivity(intent);

        return true;
    }
}
