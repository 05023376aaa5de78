/*
 * Turning the data update switch on asks AppController for the exact alarm permission for the
 * hosting activity. Turning it off does nothing extra, and both cases accept the new value.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg2.AppController;

public final class EnableDataUpdateListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.DataUpdatePreferenceFragment fragment;

    public EnableDataUpdateListener(SettingsActivity.DataUpdatePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        if (((Boolean) value).booleanValue()) {
            AppController.requestExactAlarmPermission(this.fragment.getActivity(), true);
            return true;
        }
        return true;
    }
}
