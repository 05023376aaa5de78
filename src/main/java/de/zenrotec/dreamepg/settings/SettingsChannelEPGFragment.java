/*
 * Sets up the channel and EPG preference screen with a RootPreferenceFragment built with 0.
 * Leaving the view posts CHANNEL_DATA_AVAILABLE through AppController.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dvbc.tv.player.R;

import app.epg2.AppController;
import app.prefs.RootPreferenceFragment;
import app.prefs.SettingsBaseFragment;

public class SettingsChannelEPGFragment extends SettingsBaseFragment {

    @Override
    public int getPreferenceResource() {
        return R.xml.settings_channelepg;
    }

    @Override
    public PreferenceFragment createRootFragment() {
        return new RootPreferenceFragment(0);
    }

    @Override
    public void onPreferenceStartInitialScreen() {
        super.onPreferenceStartInitialScreen();
    }

    @Override
    public void onDestroyView() {
        // Posted on every view teardown, before the base class cleans up, whether or not a setting
        // changed.
        AppController.getInstanceWithContext(getActivity()).runDeferred(null, "CHANNEL_DATA_AVAILABLE");
        super.onDestroyView();
    }
}
