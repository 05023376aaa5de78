/*
 * Carries out a profile deletion once the user confirms it in the dialog built by
 * DeleteProfileClickListener, which passes the id, name and active flag it looked up.
 */
package app.ui;

import android.app.Dialog;
import android.app.Fragment;
import android.widget.Toast;

import app.dialog.DialogCallback;
import app.epg2.AppController;
import de.zenrotec.dvbc.tv.player.R;

/**
 * Confirmation callback for profile deletion. Only onPositive acts, and the other callbacks do
 * nothing.
 */
public final class DeleteProfileCallback implements DialogCallback {
    public final DeleteProfileClickListener parent;
    public final int profileId;
    public final String profileName;
    public final boolean wasCurrent;

    public DeleteProfileCallback(DeleteProfileClickListener parent, int profileId, String profileName, boolean wasCurrent) {
        this.parent = parent;
        this.profileId = profileId;
        this.profileName = profileName;
        this.wasCurrent = wasCurrent;
    }

    @Override
    public final void onNeutral() {
    }

    @Override
    public final void onNegative(Dialog dialog) {
    }

    @Override
    public final void onPositive(Dialog dialog) {
        // Deletion comes first, so the later activateFirstProfile call picks from the profiles
        // that remain.
        ProfilePreferences.getInstanceFor(parent.fragment.getActivity()).deleteProfile(profileId);

        // Toast
        Fragment frag = parent.fragment;
        // Shows the name captured when the dialog was built, not one looked up now that the
        // profile is gone.
        AppController.getInstanceWithContext(frag.getActivity()).showStyledToast(frag.getActivity(), Toast.LENGTH_LONG, R.color.tv_brand_blue_darker,
            frag.getString(R.string.deleted_profile) + " " + profileName);

        if (wasCurrent) {
            ProfilePreferences.getInstanceFor(frag.getActivity()).activateFirstProfile();
        }
        // Posted last, after deletion and any reactivation, so whatever handles
        // LOCATIONS_DATA_CHANGED sees the final profile set.
        AppController.getInstanceWithContext(frag.getActivity()).runDeferred(null, "LOCATIONS_DATA_CHANGED");
    }

    @Override
    public final void onDismissed() {
    }
}
