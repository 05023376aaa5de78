/*
 * Copies a boolean admin preference into the ignoreCerts flag of the controller's loaded channel
 * settings, so the in-memory settings follow the switch, and always accepts the change.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg2.AppController;
import app.data.ChannelSettings;

public final class AdminBooleanChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public AdminBooleanChangeListener(SettingsActivity.AdminPreferenceFragment admin) {
        this.fragment = admin;
    }

    @Override
    // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        AppController app = AppController.getInstanceWithContext(this.fragment.getActivity());
        // The value is cast and unboxed directly, so the preference must deliver a Boolean:
        // another type throws ClassCastException and null throws NullPointerException.
        boolean checked = (Boolean) obj;
        ChannelSettings channelSettings = app.channelSettings;
        // When channel settings are not loaded, only the stored preference changes and
        // ignoreCerts is left untouched.
        if (channelSettings != null) {
            channelSettings.ignoreCerts = checked;
        }
        // Returning true lets the preference persist the value whether or not channel settings
        // were loaded.
        return true;
    }
}
