/*
 * Shows a single-choice dialog of movie locations with the saved default preselected.
 * MovieLocationChoiceListener handles each pick and stores it at once, reading the strings from
 * this object's choices. So OK only dismisses the dialog, and cancel does not undo a pick already
 * made.
 */
package de.zenrotec.dreamepg;

import app.dialogs.DismissClickListener;

import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import app.ui.ProfilePreferences;
import de.zenrotec.dvbc.tv.player.R;

public final class TimerMovieLocationClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.TimerPreferenceFragment fragment;
    /**
     * Location strings shown in the dialog; MovieLocationChoiceListener indexes the same array.
     */
    public final String[] choices;

    public TimerMovieLocationClickListener(SettingsActivity.TimerPreferenceFragment timerPreferenceFragment, String[] strArr) {
        this.fragment = timerPreferenceFragment;
        this.choices = strArr;
    }

    @Override
    // android.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        // Stays 0 when nothing is saved or when the saved value matches no entry.
        int s = 0;
        String location = ProfilePreferences.getInstance().getString2("default_movie_location", "");
        if (location != null && location.length() > 0) {
            String[] strArr = this.choices;
            int length = strArr.length;
            int i2 = 0;
            // Linear search for the first exact match. With choices ["-", "/a", "/b"] and "/b"
            // saved, the loop stops at i2 = 2.
            while (true) {
                if (i2 >= length) {
                    break;
                }
                String c = strArr[i2];
                if (!location.equals(c)) {
                    i2++;
                } else {
                    s = i2;
                    break;
                }
            }
        }
        AlertDialog.Builder b = new AlertDialog.Builder(this.fragment.getActivity(), AppController.getInstanceWithContext(this.fragment.getActivity()).getDialogTheme());
        b.setTitle(this.fragment.getString(R.string.default_location_timer_title));
        b.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) null);
        // DismissClickListener with code 0 handles OK; the choice was already stored when it was
        // tapped.
        b.setPositiveButton(R.string.ok, new DismissClickListener(0));
        b.setSingleChoiceItems(this.choices, s, new MovieLocationChoiceListener(this, preference));
        Dialog d = b.create();
        // If show throws, the exception is swallowed and the click still counts as handled.
        try {
            d.show();
            return true;
        } catch (Exception e) {
            return true;
        }
    }
}
