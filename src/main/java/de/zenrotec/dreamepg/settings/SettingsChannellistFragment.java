/*
 * Sets up the channel list preference screen and posts CHANNEL_DATA_AVAILABLE through
 * AppController when the view is torn down.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dvbc.tv.player.R;

import app.epg2.AppController;
import app.prefs.RootPreferenceFragment;
import app.prefs.SettingsBaseFragment;

public class SettingsChannellistFragment extends SettingsBaseFragment {

    @Override
    public int getPreferenceResource() {
        return R.xml.settings_channellist;
    }

    @Override
    public PreferenceFragment createRootFragment() {
        // Same root class as the channel and EPG screen, but built with 1 instead of 0.
        return new RootPreferenceFragment(1);
    }

    @Override
    public void onPreferenceStartInitialScreen() {
        super.onPreferenceStartInitialScreen();
    }

    @Override
    public void onDestroyView() {
        // Posted on every close, changed values or not, before the base teardown.
        AppController.getInstanceWithContext(getActivity()).runDeferred(null, "CHANNEL_DATA_AVAILABLE");
        super.onDestroyView();
    }
}
