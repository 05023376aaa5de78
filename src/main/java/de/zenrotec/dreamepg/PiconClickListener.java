/*
 * On a tap in the picon settings, signals PICON_DOWNLOADED and then VIEWSETTINGS_CHANGED through
 * runDeferred, in that order and both without payload. It returns false, so the click counts as
 * not handled.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg2.AppController;

public final class PiconClickListener implements Preference.OnPreferenceClickListener
{
	public final SettingsActivity.PiconPreferenceFragment piconPreferenceFragment;

	public PiconClickListener(SettingsActivity.PiconPreferenceFragment piconPreferenceFragment)
	{
		this.piconPreferenceFragment = piconPreferenceFragment;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference)
	{
		AppController.getInstanceWithContext(this.piconPreferenceFragment.getActivity()).runDeferred(null, "PICON_DOWNLOADED");
		AppController.getInstanceWithContext(this.piconPreferenceFragment.getActivity()).runDeferred(null, "VIEWSETTINGS_CHANGED");
		return false;
	}
}
