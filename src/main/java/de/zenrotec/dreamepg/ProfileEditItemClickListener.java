/*
 * Handles a tap on a profile in the edit chooser. It cancels pending tasks and opens
 * PropertyChangeBase in profile mode, with NewProfile false, for the existing profile at the
 * tapped position.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import app.task.TaskManager;
import app.ui.ProfilePreferences;
import app.ui.PropertyChangeBase;

public final class ProfileEditItemClickListener implements DialogInterface.OnClickListener {
    public final ProfileEditPreferenceClickListener profileClickListener;

    public ProfileEditItemClickListener(ProfileEditPreferenceClickListener profileClickListener) {
        this.profileClickListener = profileClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TaskManager.getInstanceForActivity(this.profileClickListener.fragment.getActivity()).cancelAll();
        Activity contextActivity = this.profileClickListener.fragment.getActivity();
        ((SettingsActivity) this.profileClickListener.fragment.getActivity()).getClass();
        Intent profileIntent = new Intent(contextActivity, (Class<?>) PropertyChangeBase.class);
        profileIntent.putExtra("Settings", true);
        profileIntent.putExtra("NewProfile", false);
        profileIntent.putExtra("ProfileMode", true);
        // Here which indexes the full profile list because the edit chooser shows every profile,
        // including the first. Tapping the first row therefore opens the profile at position 0,
        // unlike the shifted index in the delete flow.
        profileIntent.putExtra("ProfileID", ProfilePreferences.getInstanceFor(this.profileClickListener.fragment.getActivity()).getProfileIdAt(which));
        this.profileClickListener.fragment.startActivity(profileIntent);
    }
}
