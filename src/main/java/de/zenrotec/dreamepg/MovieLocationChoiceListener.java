/*
 * Handles a tap in the default-location list. Index 0 stores an empty string; any other index
 * stores the matching entry of the owning click listener's choices. Either way the summary is
 * updated.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;
import android.preference.Preference;

import app.ui.ProfilePreferences;

public final class MovieLocationChoiceListener implements DialogInterface.OnClickListener {
    public final TimerMovieLocationClickListener clickListener;
    public final Preference preference;

    public MovieLocationChoiceListener(TimerMovieLocationClickListener timerMovieLocationClickListener, Preference preference) {
        this.clickListener = timerMovieLocationClickListener;
        this.preference = preference;
    }

    @Override
    // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // Index 0 always stores "", whatever choices[0] holds.
        if (which == 0) {
            ProfilePreferences.getInstance().putString("default_movie_location", "");
            SettingsActivity.applySummary(this.preference, "");
            return;
        }
        // which indexes the same array the dialog lists, so it stays within bounds.
        ProfilePreferences.getInstance().putString("default_movie_location", this.clickListener.choices[which]);
        SettingsActivity.applySummary(this.preference, this.clickListener.choices[which]);
    }
}
