/*
 * Opens VpsCheckDialog on each click, tagged fragment_vps_dialog, with the fragment's activity
 * set, just as the VPS change listener does when switched on.
 */
package de.zenrotec.dreamepg;

import android.app.FragmentManager;
import android.preference.Preference;

import app.dialogs.VpsCheckDialog;

public final class TimerVpsClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.TimerPreferenceFragment fragment;

    public TimerVpsClickListener(SettingsActivity.TimerPreferenceFragment timerPreferenceFragment) {
        this.fragment = timerPreferenceFragment;
    }

    @Override
    // android.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        FragmentManager fm = this.fragment.getFragmentManager();
        VpsCheckDialog gd = new VpsCheckDialog();
        gd.activity = this.fragment.getActivity();
        try {
            // The click counts as handled on both paths; an exception from show is swallowed.
            gd.show(fm, "fragment_vps_dialog");
            return true;
        } catch (Exception e) {
            return true;
        }
    }
}
