package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dvbc.tv.player.R;

import app.prefs.DataUpdateFragment;
import app.prefs.SettingsBaseFragment;

import app.ui.ProfilePreferences;

/**
 * Settings fragment for the picon settings, using settings_picons.xml as the
 * preference resource.
 */
public class SettingsPiconsFragment extends SettingsBaseFragment
{
    @Override
    public final PreferenceFragment createRootFragment()
    {
        return new DataUpdateFragment();
    }

    @Override
    public final int getPreferenceResource()
    {
        return R.xml.settings_picons;
    }

    @Override
    public final void onPreferenceStartInitialScreen()
    {
        // Default "use_receiver" to the inverse of "ftp_disabled" when not yet set
        ProfilePreferences.getInstanceFor(getActivity()).putBoolean("use_receiver",
                ProfilePreferences.getInstanceFor(getActivity()).getBoolean2("use_receiver",
                        !ProfilePreferences.getInstanceFor(getActivity()).getBoolean2("ftp_disabled", true)));
        // use_receiver is written before this call, so the value is already stored when the base
        // class sets up the initial screen. Example: with ftp_disabled unset (read as true),
        // use_receiver becomes false. Once use_receiver is stored, it keeps its value.
        super.onPreferenceStartInitialScreen();
    }
}
