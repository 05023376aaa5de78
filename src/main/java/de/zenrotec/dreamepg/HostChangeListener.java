/*
 * Copies a newly entered host into the external, FTP and streaming host preferences, but only into
 * those that are still empty. The activity is recreated when at least one of them was filled.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.ui.ProfilePreferences;

public final class HostChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public HostChangeListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        String host;
        boolean changed = false;
        if (ProfilePreferences.getInstance().getString2("edittext_host_external", "").length() == 0) {
            String value2 = (String) value;
            if (value2 != null) {
                // replace removes every occurrence of each prefix, not only a leading one.
                host = value2.replace("http://", "").replace("https://", "");
            } else {
                host = value2;
            }
            ProfilePreferences.getInstance().putString("edittext_host_external", host);
            changed = true;
        }
        if (ProfilePreferences.getInstance().getString2("edittext_host_ftp", "").length() == 0) {
            ProfilePreferences.getInstance().putString("edittext_host_ftp", (String) value);
            changed = true;
        }
        if (ProfilePreferences.getInstance().getString2("edittext_host_streaming", "").length() == 0) {
            String value3 = (String) value;
            if (value3 != null) {
                host = value3.replace("http://", "").replace("https://", "");
            } else {
                host = value3;
            }
            ProfilePreferences.getInstance().putString("edittext_host_streaming", host);
            changed = true;
        }
        // The entered value itself is always accepted, whether or not anything was copied.
        if (changed) {
            this.fragment.getActivity().recreate();
        }
        return true;
    }
}
