/*
 * Saves the only-prime-time switch to the profile key check_overview_onlyprime, then passes the
 * same boxed value to the controller under TIME_DATALIST_CHANGED. The write comes before the
 * deferred call.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg2.AppController;
import app.ui.ProfilePreferences;

public final class EpgOnlyPrimeChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.EPGPreferenceFragment fragment;

    public EpgOnlyPrimeChangeListener(SettingsActivity.EPGPreferenceFragment epGPreferenceFragment) {
        this.fragment = epGPreferenceFragment;
    }

    @Override
    // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object localBool) {
        // The value must be a non-null Boolean; otherwise the cast or the unboxing throws.
        ProfilePreferences.getInstanceFor(this.fragment.getActivity()).putBoolean("check_overview_onlyprime", ((Boolean) localBool).booleanValue());
        AppController.getInstanceWithContext(this.fragment.getActivity()).runDeferred(localBool, "TIME_DATALIST_CHANGED");
        return true;
    }
}
