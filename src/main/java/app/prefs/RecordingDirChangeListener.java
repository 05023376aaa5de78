/*
 * Checks a newly chosen recording directory with TimeshiftManager before accepting it. A writable
 * path updates the summary and shows a space advice dialog, whose dismissal through ActionCallback
 * mode 3 can restart the app once. An unwritable path shows an error and the change is rejected.
 */
package app.prefs;

import androidx.preference.Preference;

import app.dialog.MessageDialogFragment;
import app.ui.TimeshiftManager;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dvbc.tv.player.R;

import java.util.Objects;

public final class RecordingDirChangeListener implements Preference.OnPreferenceChangeListener
{
    public final RecordingSettingsFragment owner;

    public RecordingDirChangeListener(RecordingSettingsFragment recordingSettingsFragment) 
    {
        this.owner = recordingSettingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object object) 
    {
        RecordingSettingsFragment recordingSettingsFragment = this.owner;
        // TVVideoActivity.mainActivity serves as context when the fragment is detached.
        TimeshiftManager timeshiftManager = TimeshiftManager.getInstance(recordingSettingsFragment.getActivity() == null ? TVVideoActivity.mainActivity : recordingSettingsFragment.getActivity());
        String string = (String)object;
        if (timeshiftManager.isWritable(string)) 
        {
            Objects.toString(object);
            SettingsBaseFragment.setSummaryValue(preference, object);
            MessageDialogFragment.showWithResIds(this.owner.getActivity(), R.string.recording_space_recommended_title, R.string.recording_space_recommended_msg, R.string.ok, new ActionCallback(this, 3));
            return true;
        } 
        else 
        {
            Objects.toString(object);
            MessageDialogFragment.showWithResIds(this.owner.getActivity(), R.string.directory_not_writable_title, R.string.directory_not_writable_msg, R.string.ok, null);
            // Returning false keeps the previously stored directory.
            return false;
        }
    }

}
