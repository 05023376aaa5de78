/*
 * Timeline settings screen built from a TimelineSettingsFragment and R.xml.settings_timeline.
 * Before the initial screen is built, it persists defaults for two picon-related keys. It posts
 * "TIMELINE_SETTINGS_CHANGED" whenever its view is destroyed.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dvbc.tv.player.R;

import app.prefs.SettingsBaseFragment;
import app.prefs.TimelineSettingsFragment;

import app.ui.ProfilePreferences;

import app.epg2.AppController;

public class SettingsTimelineFragment extends SettingsBaseFragment
{
	@Override
	public final PreferenceFragment createRootFragment()
	{
		return new TimelineSettingsFragment();
	}

	@Override
	public final int getPreferenceResource()
	{
		return R.xml.settings_timeline;
	}

	@Override
	public final void onDestroyView()
	{
		AppController.getInstanceWithContext(this.getActivity()).runDeferred(null, "TIMELINE_SETTINGS_CHANGED");

		super.onDestroyView();
	}

	@Override
	public final void onPreferenceStartInitialScreen()
	{
		// Reading the key with a fallback and writing it back makes the default permanent: if
		// "picons_timeline" is unset and "check_usepicons" is false, false is stored.
		ProfilePreferences.getInstanceFor(this.getActivity()).putBoolean("picons_timeline",
				ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("picons_timeline", ProfilePreferences.getInstance().getBoolean2("check_usepicons", true)));
		// Same pattern with a nested fallback: an unset "check_dataupdate" takes
		// "check_usepicons", and if that is unset too, the result of AppController's
		// isLegacyBuild().
		ProfilePreferences
				.getInstanceFor(this.getActivity())
				.putBoolean("check_dataupdate",
						ProfilePreferences.getInstanceFor(this.getActivity()).getBoolean2("check_dataupdate",
								ProfilePreferences.getInstance().getBoolean2("check_usepicons", AppController.getInstanceWithContext(this.getActivity()).isLegacyBuild())));

		super.onPreferenceStartInitialScreen();
	}
}
