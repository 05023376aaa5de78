/*
 * Preselects the time zone list before it opens, using the profile's stored zone or the device's
 * default zone.
 */
package de.zenrotec.dreamepg;

import android.preference.ListPreference;
import android.preference.Preference;

import java.util.TimeZone;

import app.ui.ProfilePreferences;

/** Opens the profile's time zone list on the zone in use (the device's while none is set). */
public final class AppSettings2 implements Preference.OnPreferenceClickListener {
	public final ListPreference list;

	public AppSettings2(ListPreference list) {
		this.list = list;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The value is set on every click, so the list always opens on the stored zone even after
		// an earlier choice was dismissed.
		list.setValue(ProfilePreferences.getInstance().getString2("timezone_profile", TimeZone.getDefault().getID()));
		// Returning false leaves the click unhandled, so the preference goes on to open its list
		// dialog.
		return false;
	}
}
