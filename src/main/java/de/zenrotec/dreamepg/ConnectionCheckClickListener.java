/*
 * Starts a connection check from the admin settings screen by showing a progress dialog and
 * handing it to HddMovieCheckTask, which runs on AppController thread pool 0. The listener keeps
 * no reference to the dialog, so closing it is left to the task.
 */
package de.zenrotec.dreamepg;

import android.app.ProgressDialog;
import android.preference.Preference;

import app.epg2.AppController;
import app.ui.HddMovieCheckTask;

import de.zenrotec.dvbc.tv.player.R;

public final class ConnectionCheckClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public ConnectionCheckClickListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The cast requires the fragment to be hosted by SettingsActivity; any other host throws
        // ClassCastException here.
        SettingsActivity at = (SettingsActivity) fragment.getActivity();

        ProgressDialog pd = ProgressDialog.show(at, at.getString(R.string.please_wait), at.getString(R.string.check_connection));
        (new HddMovieCheckTask(at, pd)).executeOnExecutor(AppController.getInstanceWithContext(at).getThreadPool(0));
        return true;
    }
}
