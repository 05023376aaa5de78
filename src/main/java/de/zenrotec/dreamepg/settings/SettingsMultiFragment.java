/*
 * Settings screen rooted in a MultiPreferenceFragment and built from R.xml.settings_view, the same
 * resource SettingsViewFragment returns; the initial-screen hook adds nothing to
 * SettingsBaseFragment's behaviour.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dvbc.tv.player.R;

import app.prefs.MultiPreferenceFragment;
import app.prefs.SettingsBaseFragment;

public class SettingsMultiFragment extends SettingsBaseFragment
{
	@Override
	public final PreferenceFragment createRootFragment()
	{
		return new MultiPreferenceFragment();
	}

	@Override
	public final int getPreferenceResource()
	{
		return R.xml.settings_view;
	}

	@Override
	public final void onPreferenceStartInitialScreen()
	{
		super.onPreferenceStartInitialScreen();
	}
}
