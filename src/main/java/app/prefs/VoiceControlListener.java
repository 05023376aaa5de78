/*
 * Shows the voice control message dialog on every change of its preference, whatever the new
 * value, and accepts the change by returning true. The dialog gets only an OK label and no
 * callback.
 */
package app.prefs;

import androidx.preference.Preference;

import app.dialog.MessageDialogFragment;

import de.zenrotec.dvbc.tv.player.R;

public final class VoiceControlListener implements Preference.OnPreferenceChangeListener {
    public final MainSettingsFragment fragment;

    public VoiceControlListener(MainSettingsFragment mainSettingsFragment) {
        this.fragment = mainSettingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        MainSettingsFragment mainSettingsFragment = this.fragment;
        MessageDialogFragment.showWithOptionalButtons(mainSettingsFragment.getActivity(), R.string.voice_control, R.string.voice_control_msg, R.string.ok, null, null, null);
        return true;
    }
}
