/*
 * On a tap in the Chromecast settings, queues INVALIDATE_OPTIONS_MENU through runDeferred with no
 * payload. It returns true, so the click counts as handled.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg2.AppController;

public final class InvalidateMenuClickListener implements Preference.OnPreferenceClickListener
{
	public final SettingsActivity.ChromecastPreferenceFragment chromecastPreferenceFragment;

	public InvalidateMenuClickListener(SettingsActivity.ChromecastPreferenceFragment chromecastPreferenceFragment)
	{
		this.chromecastPreferenceFragment = chromecastPreferenceFragment;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference)
	{
		AppController.getInstanceWithContext(this.chromecastPreferenceFragment.getActivity()).runDeferred(null, "INVALIDATE_OPTIONS_MENU");
		return true;
	}
}
