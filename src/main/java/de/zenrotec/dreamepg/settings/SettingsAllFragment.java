/*
 * Gives SettingsBaseFragment the preference XML and root fragment for the all-settings screen; the
 * initial-screen hook only hands over to the base class.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dvbc.tv.player.R;

import app.prefs.SettingsBaseFragment;
import app.prefs.SettingsMenuFragment;

public class SettingsAllFragment extends SettingsBaseFragment {

    @Override
    public int getPreferenceResource() {
        return R.xml.settings_all;
    }

    @Override
    public PreferenceFragment createRootFragment() {
        return new SettingsMenuFragment();
    }

    @Override
    public void onPreferenceStartInitialScreen() {
        super.onPreferenceStartInitialScreen();
    }
}
