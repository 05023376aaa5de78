/*
 * Clears the saved autoplay channel when its switch on the main settings screen is turned off. The
 * listener keeps its fragment so it can reach the activity's profile preferences and the button
 * preference whose title it resets.
 */
package app.prefs;

import androidx.preference.Preference;

import app.ui.ProfilePreferences;

import de.zenrotec.dvbc.tv.player.R;

public final class AutoplayChannelListener implements Preference.OnPreferenceChangeListener {
    public final MainSettingsFragment fragment;

    public AutoplayChannelListener(MainSettingsFragment mainSettingsFragment) {
        this.fragment = mainSettingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        // Only the off case acts, and turning the switch on leaves the stored values alone. Both
        // keys are removed and the button title goes back to the generic string, so the screen
        // stops showing the old channel.
        if (!((Boolean) obj).booleanValue()) {
            MainSettingsFragment mainSettingsFragment = this.fragment;
            ProfilePreferences.getInstanceFor(mainSettingsFragment.getActivity()).remove("button_autoplay_channel");
            ProfilePreferences.getInstanceFor(mainSettingsFragment.getActivity()).remove("autoplay_channel_name");
            mainSettingsFragment.findPreference("button_autoplay_channel").setTitle(R.string.autostart_channel);
        }
        return true;
    }
}
