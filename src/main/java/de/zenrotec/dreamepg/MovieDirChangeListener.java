/*
 * Saves a new movie directory under edittext_movie_dir, queues a PendingNoticeTask labeled
 * "Location Update", and updates the summary.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.task.PendingNoticeTask;
import app.task.TaskManager;
import app.ui.ProfilePreferences;

public final class MovieDirChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.MoviePreferenceFragment fragment;

    public MovieDirChangeListener(SettingsActivity.MoviePreferenceFragment moviePreferenceFragment) {
        this.fragment = moviePreferenceFragment;
    }

    @Override
    // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        // The value must be a String; any other type makes the cast throw.
        String locD = (String) obj;
        ProfilePreferences.getInstance().putString("edittext_movie_dir", locD);
        // The task is queued after the path is saved, with a null second argument and both flags
        // false.
        TaskManager.getInstanceForActivity(this.fragment.getActivity()).addTask(new PendingNoticeTask("Location Update", null, false, false));
        SettingsActivity.applySummary(preference, obj);
        return true;
    }
}
