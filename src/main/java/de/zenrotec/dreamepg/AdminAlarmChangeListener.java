/*
 * Passes any new value of this admin preference, unchanged, to the app controller under the key
 * "ALARM_CHANGED_CHECK", and always accepts the change.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg2.AppController;

public final class AdminAlarmChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public AdminAlarmChangeListener(SettingsActivity.AdminPreferenceFragment admin) {
        this.fragment = admin;
    }

    @Override
    // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        final AppController app = AppController.getInstanceWithContext(this.fragment.getActivity());
        app.runDeferred(newValue, "ALARM_CHANGED_CHECK");
        // Returning true lets the preference store the new value in the normal way.
        return true;
    }
}
