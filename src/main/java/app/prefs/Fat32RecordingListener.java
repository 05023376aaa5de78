/*
 * Shows the FAT32 hint dialog when the FAT32 recording switch on the recording settings screen is
 * turned off; turning it on shows nothing. The change is accepted either way by returning true.
 */
package app.prefs;

import androidx.preference.Preference;

import app.dialog.MessageDialogFragment;

import de.zenrotec.dvbc.tv.player.R;

public final class Fat32RecordingListener implements Preference.OnPreferenceChangeListener {
    public final RecordingSettingsFragment fragment;

    public Fat32RecordingListener(RecordingSettingsFragment recordingSettingsFragment) {
        this.fragment = recordingSettingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        RecordingSettingsFragment recordingSettingsFragment = this.fragment;
        // Only the off transition shows the hint, and the dialog gets no callback, so nothing else
        // follows from it.
        if (!((Boolean) obj).booleanValue()) {
            MessageDialogFragment.showWithResIds(recordingSettingsFragment.getActivity(), R.string.fat32_hint_title, R.string.fat32_hint_msg, R.string.ok, null);
        }
        return true;
    }
}
