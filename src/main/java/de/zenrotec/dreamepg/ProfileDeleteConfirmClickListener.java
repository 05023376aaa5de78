/*
 * Carries out a confirmed profile deletion. It removes the profile from the profile preferences,
 * cancels pending tasks and deletes the profile's rows from the events, movies and timer tables in
 * one transaction, logging before and after. A toast then names the deleted profile, and if that
 * profile was active, the first profile is activated.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;
import android.widget.Toast;

import de.zenrotec.dvbc.tv.player.R;

import app.database.DatabaseHelper;
import app.epg2.AppController;
import app.task.TaskManager;
import app.ui.ProfilePreferences;

public final class ProfileDeleteConfirmClickListener implements DialogInterface.OnClickListener {
    /**
     * Set when the confirm dialog was built; true when the profile being deleted was the active
     * one.
     */
    public final boolean deleteActiveProfile;
    public final ProfileDeleteItemClickListener deleteDialogListener;
    public final int profileId;
    public final String profileName;

    public ProfileDeleteConfirmClickListener(ProfileDeleteItemClickListener deleteDialogListener, int profileId, String profileName, boolean deleteActiveProfile) {
        this.deleteDialogListener = deleteDialogListener;
        this.profileId = profileId;
        this.profileName = profileName;
        this.deleteActiveProfile = deleteActiveProfile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The fragment is reached through the item listener and then the preference listener that
        // built this dialog.
        ProfilePreferences profPrefs = ProfilePreferences.getInstanceFor(this.deleteDialogListener.deleteClickListener.fragment.getActivity());
        profPrefs.deleteProfile(this.profileId);
        TaskManager.getInstanceForActivity(this.deleteDialogListener.deleteClickListener.fragment.getActivity()).cancelAll();
        DatabaseHelper database = AppController.getInstanceWithContext(this.deleteDialogListener.deleteClickListener.fragment.getActivity()).database;
        AppController.log("Database delete EPG data for profile " + this.profileId, false, false, false);
        // Marking the transaction successful before endTransaction commits all three deletes
        // together; ending it without that mark would roll them back.
        database.database.beginTransactionNonExclusive();
        database.database.delete("events", DatabaseHelper.buildPidWhere(this.profileId, false, false), null);
        // The movies filter is built with a different last argument from the events and timer
        // filters.
        database.database.delete("movies", DatabaseHelper.buildPidWhere(this.profileId, false, true), null);
        database.database.delete("timer", DatabaseHelper.buildPidWhere(this.profileId, false, false), null);
        database.database.setTransactionSuccessful();
        database.database.endTransaction();
        AppController.log("Database delete EPG data finished for profile " + this.profileId, false, false, false);
        // The duration argument 1 is Toast.LENGTH_LONG.
        Toast toast = Toast.makeText(this.deleteDialogListener.deleteClickListener.fragment.getActivity(), this.deleteDialogListener.deleteClickListener.fragment.getString(R.string.deleted_profile) + " " + this.profileName, 1);
        try {
            toast.show();
        } catch (Exception e) {
        }
        if (this.deleteActiveProfile) {
            ProfilePreferences.getInstanceFor(this.deleteDialogListener.deleteClickListener.fragment.getActivity()).activateFirstProfile();
        }
    }
}
