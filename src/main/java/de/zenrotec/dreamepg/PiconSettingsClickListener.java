/*
 * Handles a click on the picon settings preference by starting the wizard with five boolean extras
 * and no result expected back.
 */
package de.zenrotec.dreamepg;

import android.content.Intent;
import android.preference.Preference;

import de.zenrotec.dreamepg.GuidedStepWizardActivity;

/**
 * Opens the setup (GuidedStepWizardActivity) on the existing profile, in profile and picon mode with stream mode off.
 */
public final class PiconSettingsClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.PiconPreferenceFragment fragment;

    public PiconSettingsClickListener(SettingsActivity.PiconPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(fragment.getActivity(), GuidedStepWizardActivity.class);
        intent.putExtra("Settings", true);
        intent.putExtra("NewProfile", false);

        // The three mode extras are independent switches. This listener turns ProfileMode and
        // PiconMode on and StreamMode off.
        intent.putExtra("ProfileMode", true);
        intent.putExtra("StreamMode", false);
        intent.putExtra("PiconMode", true);
        fragment.startActivity(intent);

        // Returning true marks the click as consumed.
        return true;
    }
}
