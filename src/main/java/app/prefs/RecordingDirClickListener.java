/*
 * Handles clicks on the direct-download button of the recording settings screen. While
 * recording_dir_set is false it only shows a setup dialog; once it is true, it starts
 * GuidedStepWizardActivity for direct download.
 */
package app.prefs;

import android.content.Intent;

import androidx.preference.Preference;

import app.dialog.MessageDialogFragment;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import de.zenrotec.dvbc.tv.player.R;

public final class RecordingDirClickListener implements Preference.OnPreferenceClickListener {
    public final RecordingSettingsFragment fragment;

    public RecordingDirClickListener(RecordingSettingsFragment recordingSettingsFragment) {
        this.fragment = recordingSettingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        RecordingSettingsFragment recordingSettingsFragment = this.fragment;
        if (!ProfilePreferences.getInstanceFor(recordingSettingsFragment.getActivity()).getBoolean2("recording_dir_set", false)) {
            MessageDialogFragment.showWithResIdsOptionalCancel(recordingSettingsFragment.getActivity(), R.string.recording_dir_setup_title, R.string.recording_dir_setup_msg, R.string.ok, false);
        } else {
            // guidedstep_workaround is stored before the wizard starts, so the flag is already set
            // when the activity opens. The directdownload extra is set to true.
            ProfilePreferences.getInstanceFor(recordingSettingsFragment.getActivity()).putBoolean("guidedstep_workaround", true);
            Intent intent = new Intent(recordingSettingsFragment.getActivity(), GuidedStepWizardActivity.class);
            intent.putExtra("directdownload", true);
            recordingSettingsFragment.startActivity(intent);
        }
        // Returning true marks the click as handled in both branches.
        return true;
    }
}
