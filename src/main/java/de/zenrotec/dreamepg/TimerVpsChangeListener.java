/*
 * When VPS is switched on, opens VpsCheckDialog with the fragment's activity set, tagged
 * fragment_vps_dialog. Switching it off does nothing more. Every path returns true, so the new
 * value is always kept, even if the dialog fails to show.
 */
package de.zenrotec.dreamepg;

import android.app.FragmentManager;
import android.preference.Preference;

import app.dialogs.VpsCheckDialog;

public final class TimerVpsChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.TimerPreferenceFragment fragment;

    public TimerVpsChangeListener(SettingsActivity.TimerPreferenceFragment timerPreferenceFragment) {
        this.fragment = timerPreferenceFragment;
    }

    @Override
    // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        // The value must be a non-null Boolean; otherwise the cast or the unboxing throws.
        boolean vps = ((Boolean) obj).booleanValue();
        if (vps) {
            FragmentManager fm = this.fragment.getFragmentManager();
            VpsCheckDialog gd = new VpsCheckDialog();
            // The dialog's activity field is set before show is called.
            gd.activity = this.fragment.getActivity();
            try {
                gd.show(fm, "fragment_vps_dialog");
                return true;
            } catch (Exception e) {
                return true;
            }
        }
        return true;
    }
}
