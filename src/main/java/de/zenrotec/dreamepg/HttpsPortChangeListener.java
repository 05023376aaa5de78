/*
 * Keeps the internal port in step with the HTTPS switch. Switching HTTPS on changes a port of 80
 * to 443, switching it off changes 443 back to 80, and any other port is left alone.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.ui.ProfilePreferences;

public final class HttpsPortChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public HttpsPortChangeListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        if (value.equals(true)) {
            // An unset port counts as 80 in this branch and as 443 in the off branch, so it is
            // rewritten either way. The activity is recreated only after a rewrite.
            if ("80".equals(ProfilePreferences.getInstance().getString2("edittext_port_internal", "80"))) {
                ProfilePreferences.getInstance().putString("edittext_port_internal", "443");
                this.fragment.getActivity().recreate();
            }
        } else if ("443".equals(ProfilePreferences.getInstance().getString2("edittext_port_internal", "443"))) {
            ProfilePreferences.getInstance().putString("edittext_port_internal", "80");
            this.fragment.getActivity().recreate();
            return true;
        }
        return true;
    }
}
