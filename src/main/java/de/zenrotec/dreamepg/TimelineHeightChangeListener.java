/*
 * Parses the new timeline height text into an Integer, passes it to the controller under
 * TIMELINE_HEIGHT_CHANGED, and updates the summary.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg2.AppController;

public final class TimelineHeightChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.TimelinePreferenceFragment fragment;

    public TimelineHeightChangeListener(SettingsActivity.TimelinePreferenceFragment timelinePreferenceFragment) {
        this.fragment = timelinePreferenceFragment;
    }

    @Override
    // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        String height = (String) obj;
        // For example, "120" becomes Integer 120. An empty or non-numeric string makes parseInt
        // throw before the summary is touched.
        AppController.getInstanceWithContext(this.fragment.getActivity()).runDeferred(Integer.valueOf(Integer.parseInt(height)), "TIMELINE_HEIGHT_CHANGED");
        SettingsActivity.applySummary(preference, obj);
        return true;
    }
}
