/*
 * Turns a new timeline font size into an int, hands it to the controller as a
 * TIMELINE_FONT_CHANGED deferred action and shows the original string as the summary.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg2.AppController;

public final class TimelineFontChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.TimelinePreferenceFragment fragment;

    public TimelineFontChangeListener(SettingsActivity.TimelinePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // A non-numeric entry makes valueOf throw NumberFormatException; a valid entry such as
        // "14" becomes 14.
        int fontSize = Integer.valueOf((String) value).intValue();
        AppController.getInstanceWithContext(this.fragment.getActivity()).runDeferred(Integer.valueOf(fontSize), "TIMELINE_FONT_CHANGED");
        SettingsActivity.applySummary(preference, value);
        return true;
    }
}
