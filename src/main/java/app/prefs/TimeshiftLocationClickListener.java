/*
 * Follows the same flow as the download-location click, but for timeshift_location and with true
 * passed to refreshDirPreference. When storage permission is missing, it also finishes the
 * activity.
 */
package app.prefs;

import androidx.preference.Preference;

import app.epg2.AppController;
import de.zenrotec.dreamepg.TVVideoActivity;

public final class TimeshiftLocationClickListener implements Preference.OnPreferenceClickListener
{
    public final RecordingSettingsFragment owner;

    public TimeshiftLocationClickListener(RecordingSettingsFragment recordingSettingsFragment) 
    {
        this.owner = recordingSettingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) 
    {
        RecordingSettingsFragment recordingSettingsFragment = this.owner;
        if (!AppController.getInstanceWithContext(recordingSettingsFragment.getActivity() == null ? TVVideoActivity.mainActivity : recordingSettingsFragment.getActivity()).hasStoragePermission(this.owner.getActivity())) 
        {
            this.owner.refreshDirPreference("timeshift_location", true);
            this.owner.getActivity().finish();
            return true;
        }
        this.owner.refreshDirPreference("timeshift_location", true);
        // With permission granted, returning false lets default click handling proceed after the
        // refresh.
        return false;
    }

}
