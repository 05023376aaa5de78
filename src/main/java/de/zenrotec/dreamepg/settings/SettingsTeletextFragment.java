/*
 * Teletext settings screen rooted in RootPreferenceFragment(2) with R.xml.settings_teletext. When
 * its view is torn down, it posts a deferred "TELETEXT_SETTINGS_CHANGED" event through
 * AppController.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dvbc.tv.player.R;

import app.prefs.RootPreferenceFragment;
import app.prefs.SettingsBaseFragment;

import app.epg2.AppController;

public class SettingsTeletextFragment extends SettingsBaseFragment
{
	@Override
	public final PreferenceFragment createRootFragment()
	{
		return new RootPreferenceFragment(2);
	}

	@Override
	public final int getPreferenceResource()
	{
		return R.xml.settings_teletext;
	}

	@Override
	public final void onDestroyView()
	{
		// Posted with a null value each time the view is destroyed, whether or not a preference
		// actually changed.
		AppController.getInstanceWithContext(this.getActivity()).runDeferred(null, "TELETEXT_SETTINGS_CHANGED");

		super.onDestroyView();
	}

	@Override
	public final void onPreferenceStartInitialScreen()
	{
		super.onPreferenceStartInitialScreen();
	}
}
