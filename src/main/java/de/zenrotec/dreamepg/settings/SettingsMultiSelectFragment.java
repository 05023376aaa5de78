/*
 * Settings screen that roots itself in a MultiSelectPreferenceFragment and reports 0 instead of an
 * XML resource id; its initial-screen hook only calls the base class.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import app.prefs.MultiSelectPreferenceFragment;
import app.prefs.SettingsBaseFragment;

public class SettingsMultiSelectFragment extends SettingsBaseFragment
{
	@Override
	public final PreferenceFragment createRootFragment()
	{
		return new MultiSelectPreferenceFragment();
	}

	@Override
	public final int getPreferenceResource()
	{
		return 0;
	}

	@Override
	public final void onPreferenceStartInitialScreen()
	{
		super.onPreferenceStartInitialScreen();
	}
}
