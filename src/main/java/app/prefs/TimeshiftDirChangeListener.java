/*
 * Checks a newly chosen timeshift directory before accepting it. A writable path updates the
 * summary, warns when TimeshiftManager reports too little free space, and sets timeshift_dir_set.
 * An unwritable path shows an error and the change is rejected.
 */
package app.prefs;

import androidx.preference.Preference;

import app.dialog.MessageDialogFragment;
import app.ui.ProfilePreferences;
import app.ui.TimeshiftManager;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dvbc.tv.player.R;

import java.util.Objects;

public final class TimeshiftDirChangeListener implements Preference.OnPreferenceChangeListener
{
    public final RecordingSettingsFragment owner;

    public TimeshiftDirChangeListener(RecordingSettingsFragment recordingSettingsFragment) 
    {
        this.owner = recordingSettingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object object) 
    {
        RecordingSettingsFragment recordingSettingsFragment = this.owner;
        TimeshiftManager timeshiftManager = TimeshiftManager.getInstance(recordingSettingsFragment.getActivity() == null ? TVVideoActivity.mainActivity : recordingSettingsFragment.getActivity());
        String string = (String)object;
        if (timeshiftManager.isWritable(string)) 
        {
            Objects.toString(object);
            SettingsBaseFragment.setSummaryValue(preference, object);
            RecordingSettingsFragment recordingSettingsFragment2 = this.owner;
            // The same context fallback applies: mainActivity when the fragment is detached.
            TimeshiftManager timeshiftManager2 = TimeshiftManager.getInstance(recordingSettingsFragment2.getActivity() == null ? TVVideoActivity.mainActivity : recordingSettingsFragment2.getActivity());
            String string2 = (String)object;
            // The space warning is advice only, and the directory is accepted either way.
            // timeshift_recommended_space_shown is written before the dialog appears.
            if (!timeshiftManager2.hasEnoughFreeSpace(string2)) 
            {
                ProfilePreferences profilePreferences = ProfilePreferences.getInstanceFor(recordingSettingsFragment2.getActivity() == null ? TVVideoActivity.mainActivity : recordingSettingsFragment2.getActivity());
                profilePreferences.putBoolean("timeshift_recommended_space_shown", true);
                MessageDialogFragment.showWithResIds(recordingSettingsFragment2.getActivity(), R.string.timeshift_recommended_title, R.string.timeshift_recommended_msg, R.string.ok, null);
            }
            // Set for every accepted directory, whether or not the space warning appeared.
            ProfilePreferences.getInstanceFor(this.owner.getActivity()).putBoolean("timeshift_dir_set", true);
            return true;
        } 
        else 
        {
            Objects.toString(object);
            MessageDialogFragment.showWithResIds(this.owner.getActivity(), R.string.directory_not_writable_title, R.string.directory_not_writable_msg, R.string.ok, null);
            // Rejecting keeps the old directory stored and leaves timeshift_dir_set untouched.
            return false;
        }
    }

}
