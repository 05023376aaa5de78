/*
 * Passes a new change_channels value to the fragment's channel-button update and swaps the
 * preference summary to match.
 */
package app.prefs;

import androidx.preference.Preference;

import de.zenrotec.dvbc.tv.player.R;

public final class ChangeChannelsListener implements Preference.OnPreferenceChangeListener
{
    public final MainSettingsFragment owner;

    public ChangeChannelsListener(MainSettingsFragment mainSettingsFragment) 
    {
        this.owner = mainSettingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object object) 
    {
        this.owner.updateChannelButtons(object);
        // Only "up" picks the up/down summary, and any other value shows left/right. Returning
        // true stores the value.
        this.owner.findPreference("change_channels").setSummary("up".equals(object) ? R.string.change_channels_up_down : R.string.change_channels_left_right);
        return true;
    }

}
