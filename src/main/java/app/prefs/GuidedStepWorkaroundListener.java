/*
 * Sets guidedstep_workaround, then opens GuidedStepWizardActivity with the log extra set. The flag
 * is written before the activity starts, and returning true marks the click handled.
 */
package app.prefs;

import android.content.Intent;

import androidx.preference.Preference;

import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.GuidedStepWizardActivity;

public final class GuidedStepWorkaroundListener implements Preference.OnPreferenceClickListener
{
    public final MainSettingsFragment owner;

    public GuidedStepWorkaroundListener(MainSettingsFragment mainSettingsFragment) 
    {
        this.owner = mainSettingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) 
    {
        ProfilePreferences.getInstanceFor(this.owner.getActivity()).putBoolean("guidedstep_workaround", true);
        Intent intent = new Intent(this.owner.getActivity(), GuidedStepWizardActivity.class);
        intent.putExtra("log", true);
        this.owner.getActivity().startActivity(intent);
        return true;
    }

}
