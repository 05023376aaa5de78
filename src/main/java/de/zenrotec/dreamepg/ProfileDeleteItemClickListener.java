/*
 * Handles a tap on a profile in the delete chooser. It maps the tapped row to a profile ID and
 * looks up the profile's name and whether it is the active profile. It then shows a confirmation
 * dialog whose OK button hands all three values to ProfileDeleteConfirmClickListener, while Cancel
 * uses DismissClickListener.
 */
package de.zenrotec.dreamepg;

import app.dialogs.DismissClickListener;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dvbc.tv.player.R;

import java.text.MessageFormat;

import app.epg2.AppController;
import app.ui.ProfilePreferences;

public final class ProfileDeleteItemClickListener implements DialogInterface.OnClickListener {
    public final ProfileDeletePreferenceClickListener deleteClickListener;

    public ProfileDeleteItemClickListener(ProfileDeletePreferenceClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The first profile is not offered for deletion, so the list index is shifted by one
        final int profileId = ProfilePreferences.getInstanceFor(this.deleteClickListener.fragment.getActivity()).getProfileIdAt(which + 1);
        // For example, with profiles A, B and C the chooser lists only B and C, so tapping C
        // (which is 1) reads the ID at position 2.
        final String profileName = ProfilePreferences.getInstanceFor(this.deleteClickListener.fragment.getActivity()).getProfileNameById(profileId);
        // Whether the profile is active is decided here, before the user confirms, and passed on
        // unchanged.
        final boolean deleteActiveProfile = ProfilePreferences.getInstanceFor(this.deleteClickListener.fragment.getActivity()).activeProfile == profileId;
        AlertDialog.Builder deleteConfirmDialog = new AlertDialog.Builder(this.deleteClickListener.fragment.getActivity(), AppController.getInstanceWithContext(this.deleteClickListener.fragment.getActivity()).getDialogTheme());
        deleteConfirmDialog.setTitle(R.string.delete_profile);
        // MessageFormat inserts the profile name into the delete_profile_question text.
        deleteConfirmDialog.setMessage(MessageFormat.format(this.deleteClickListener.fragment.getString(R.string.delete_profile_question), profileName));
        deleteConfirmDialog.setPositiveButton(R.string.ok, new ProfileDeleteConfirmClickListener(this, profileId, profileName, deleteActiveProfile));
        deleteConfirmDialog.setNegativeButton(R.string.cancel, new DismissClickListener(0));
        Dialog alertDialog = deleteConfirmDialog.create();
        // An exception from show is swallowed, and nothing is deleted.
        try {
            alertDialog.show();
        } catch (Exception e) {
        }
    }
}
