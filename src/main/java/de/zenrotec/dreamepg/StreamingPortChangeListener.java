/*
 * Copies a new value into the movie streaming port preference and recreates the activity, but only
 * while that port is exactly 80 and the internal HTTPS switch is off. An unset port, any other
 * port or HTTPS being on leaves the port alone, and the change is always accepted.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.ui.ProfilePreferences;

public final class StreamingPortChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public StreamingPortChangeListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        if ("80".equals(ProfilePreferences.getInstance().getString2("edittext_port_streaming_movie", "")) && !ProfilePreferences.getInstance().getBoolean2("check_https_internal", false)) {
            ProfilePreferences.getInstance().putString("edittext_port_streaming_movie", (String) value);
            this.fragment.getActivity().recreate();
            return true;
        }
        return true;
    }
}
