/*
 * Handles edits to the alarm time preference. After AppController.preparePreference, the new value
 * goes to runDeferred under the key ALARM_CHANGED_TIME and the summary is set from it. Returning
 * true lets the framework store the value.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg2.AppController;

public final class AlarmTimeChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.DataUpdatePreferenceFragment fragment;

    public AlarmTimeChangeListener(SettingsActivity.DataUpdatePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        AppController.preparePreference(preference);
        AppController.getInstanceWithContext(this.fragment.getActivity()).runDeferred(value, "ALARM_CHANGED_TIME");
        SettingsActivity.applySummary(preference, value);
        return true;
    }
}
