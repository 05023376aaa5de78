/*
 * Shows an information dialog whenever the shield_workaround option on the decoder settings screen
 * changes, and always accepts the change.
 */
package app.prefs;

import androidx.preference.Preference;

import app.dialog.MessageDialogFragment;

import de.zenrotec.dvbc.tv.player.R;

import java.text.MessageFormat;

public final class ShieldWorkaroundListener implements Preference.OnPreferenceChangeListener {
    public final DecoderSettingsFragment fragment;

    public ShieldWorkaroundListener(DecoderSettingsFragment decoderSettingsFragment) {
        this.fragment = decoderSettingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        DecoderSettingsFragment decoderSettingsFragment = this.fragment;
        // The new value is passed to MessageFormat.format as argument 0 for the message text. The
        // close label is the only button text passed, and no callback is given.
        MessageDialogFragment.showWithStrings(decoderSettingsFragment.getActivity(), decoderSettingsFragment.getActivity().getString(R.string.shield_workaround), MessageFormat.format(decoderSettingsFragment.getActivity().getString(R.string.shield_workaround_msg), obj), decoderSettingsFragment.getActivity().getString(R.string.close), null, null, null);
        return true;
    }
}
