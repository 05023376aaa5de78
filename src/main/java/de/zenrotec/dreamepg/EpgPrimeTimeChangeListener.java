/*
 * Stores the prime-time value as a long in the profile, notifies the controller with
 * TIME_DATALIST_CHANGED, and updates the summary before accepting.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg2.AppController;
import app.ui.ProfilePreferences;

public final class EpgPrimeTimeChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.EPGPreferenceFragment fragment;

    public EpgPrimeTimeChangeListener(SettingsActivity.EPGPreferenceFragment epGPreferenceFragment) {
        this.fragment = epGPreferenceFragment;
    }

    @Override
    // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast requires the preference to deliver a Long. A String value would throw
        // ClassCastException, and unboxing null throws NullPointerException.
        ProfilePreferences.getInstanceFor(this.fragment.getActivity()).putLong("prime_time", (Long) newValue);
        AppController.getInstanceWithContext(this.fragment.getActivity()).runDeferred(newValue, "TIME_DATALIST_CHANGED");
        SettingsActivity.applySummary(preference, newValue);
        return true;
    }
}
