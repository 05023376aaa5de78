/*
 * Handles a change to the alarm interval preference: it prepares the preference, hands the new
 * value to the controller as an ALARM_CHANGED_INTERVAL deferred action and sets the summary from
 * that value. It always accepts the change.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg2.AppController;

public final class AlarmIntervalChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.DataUpdatePreferenceFragment fragment;

    public AlarmIntervalChangeListener(SettingsActivity.DataUpdatePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        AppController.preparePreference(preference);
        AppController.getInstanceWithContext(this.fragment.getActivity()).runDeferred(value, "ALARM_CHANGED_INTERVAL");
        SettingsActivity.applySummary(preference, value);
        return true;
    }
}
