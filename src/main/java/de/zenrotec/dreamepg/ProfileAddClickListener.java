/*
 * Starts creating a new profile from the profile settings screen. On legacy version 2 it only
 * shows a premium notice. Otherwise it cancels all pending tasks and opens PropertyChangeBase in
 * profile mode with the NewProfile flag and an ID equal to the current number of profile names.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dvbc.tv.player.R;

import app.epg2.AppController;
import app.task.TaskManager;
import app.ui.ProfilePreferences;
import app.ui.PropertyChangeBase;

public final class ProfileAddClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.ProfilePreferenceFragment fragment;

    public ProfileAddClickListener(SettingsActivity.ProfilePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (AppController.getInstanceWithContext(this.fragment.getActivity()).isLegacyVersion2()) {
            final AlertDialog.Builder onlyPremiumDialog = new AlertDialog.Builder(this.fragment.getActivity(), AppController.getInstanceWithContext(this.fragment.getActivity()).getDialogTheme());
            onlyPremiumDialog.setTitle(R.string.only_premium_title);
            onlyPremiumDialog.setMessage(R.string.only_premium_msg);
            onlyPremiumDialog.setPositiveButton(R.string.close, (DialogInterface.OnClickListener) null);
            Dialog alertDialog = onlyPremiumDialog.create();
            try {
                alertDialog.show();
            } catch (Exception e) {
            }
            // Returning true after the notice marks the click as handled even though no editor was
            // opened.
            return true;
        }
        // Pending tasks are cancelled before the editor starts, the same step the edit and delete
        // flows take.
        TaskManager.getInstanceForActivity(this.fragment.getActivity()).cancelAll();
        Activity contextActivity = this.fragment.getActivity();
        ((SettingsActivity) this.fragment.getActivity()).getClass();
        Intent profileIntent = new Intent(contextActivity, (Class<?>) PropertyChangeBase.class);
        profileIntent.putExtra("Settings", true);
        profileIntent.putExtra("ProfileMode", true);
        profileIntent.putExtra("NewProfile", true);
        // The ID is the size of the name list, for example 3 when three profiles exist, and the
        // editor receives it together with the mode flags above.
        profileIntent.putExtra("ProfileID", ProfilePreferences.getInstanceFor(this.fragment.getActivity()).getProfileNames().size());
        this.fragment.startActivity(profileIntent);
        return true;
    }
}
