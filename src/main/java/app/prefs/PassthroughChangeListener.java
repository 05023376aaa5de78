/*
 * Shows an information dialog when audio passthrough is switched on, and always accepts the new
 * value.
 */
package app.prefs;

import androidx.preference.Preference;

import app.dialog.MessageDialogFragment;
import de.zenrotec.dvbc.tv.player.R;

public final class PassthroughChangeListener implements Preference.OnPreferenceChangeListener {

    public final app.prefs.AudioSettingsFragment fragment;

    public PassthroughChangeListener(app.prefs.AudioSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // The new value must be a Boolean, as from a checkbox or switch preference; any other type
        // fails this cast.
        boolean passthrough = (Boolean) newValue;

        if (passthrough)
            MessageDialogFragment.showWithResIds(
                    fragment.getActivity(),
                    R.string.passthrough_title,
                    R.string.passthrough_msg,
                    R.string.ok, null);

        // Turning passthrough off shows nothing. Returning true in both cases lets the preference
        // store the new value.
        return true;
    }
}
