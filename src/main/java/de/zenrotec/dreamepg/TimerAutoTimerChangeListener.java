/*
 * Saves the auto-timer switch under check_autotimer, then posts AUTOTIMER_USE_CHANGED to the
 * controller and accepts the change.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg2.AppController;
import app.ui.ProfilePreferences;

public final class TimerAutoTimerChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.TimerPreferenceFragment fragment;

    public TimerAutoTimerChangeListener(SettingsActivity.TimerPreferenceFragment timerPreferenceFragment) {
        this.fragment = timerPreferenceFragment;
    }

    @Override
    // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        // The value must be a non-null Boolean; otherwise the cast or the unboxing throws.
        ProfilePreferences.getInstanceFor(this.fragment.getActivity()).putBoolean("check_autotimer", ((Boolean) obj).booleanValue());
        // The event carries null; the new state exists only in the profile value written just
        // before.
        AppController.getInstanceWithContext(this.fragment.getActivity()).runDeferred((Object) null, "AUTOTIMER_USE_CHANGED");
        return true;
    }
}
