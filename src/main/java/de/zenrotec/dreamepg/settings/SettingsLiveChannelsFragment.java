/*
 * Hands the live channels screen to SettingsBaseFragment with LiveChannelFragment as root. Like
 * the bouquet screen, it returns 0 rather than an XML resource id.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import app.prefs.LiveChannelFragment;
import app.prefs.SettingsBaseFragment;

public class SettingsLiveChannelsFragment extends SettingsBaseFragment {

    @Override
    public int getPreferenceResource() {
        return 0;
    }

    @Override
    public PreferenceFragment createRootFragment() {
        return new LiveChannelFragment();
    }


    @Override
    public void onPreferenceStartInitialScreen() {
        super.onPreferenceStartInitialScreen();
    }
}
