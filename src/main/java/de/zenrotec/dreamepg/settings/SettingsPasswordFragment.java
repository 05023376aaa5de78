/*
 * Password settings screen: SettingsBaseFragment gets a PasswordProtectionFragment as its root and
 * R.xml.settings_password as its preference resource, and the initial-screen hook just defers to
 * the base class.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dvbc.tv.player.R;

import app.prefs.PasswordProtectionFragment;
import app.prefs.SettingsBaseFragment;

public class SettingsPasswordFragment extends SettingsBaseFragment
{
	@Override
	public final PreferenceFragment createRootFragment()
	{
		return new PasswordProtectionFragment();
	}

	@Override
	public final int getPreferenceResource()
	{
		return R.xml.settings_password;
	}

	@Override
	public final void onPreferenceStartInitialScreen()
	{
		super.onPreferenceStartInitialScreen();
	}
}
