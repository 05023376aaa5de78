/*
 * Forwards any new value of a timeline preference, unchanged, to the controller under
 * TIMELINE_SETTINGS_CHANGED and always accepts it.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg2.AppController;

public final class TimelineSettingsChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.TimelinePreferenceFragment fragment;

    public TimelineSettingsChangeListener(SettingsActivity.TimelinePreferenceFragment timelinePreferenceFragment) {
        this.fragment = timelinePreferenceFragment;
    }

    @Override
    // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        // The value is passed on as given, with no cast, so any type is allowed here.
        AppController.getInstanceWithContext(this.fragment.getActivity()).runDeferred(obj, "TIMELINE_SETTINGS_CHANGED");
        return true;
    }
}
