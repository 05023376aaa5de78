/*
 * Opens the profile deletion flow from the profile settings screen. With exactly one profile it
 * only explains that the profile cannot be deleted. Otherwise it lists every profile except the
 * first and lets ProfileDeleteItemClickListener handle the chosen row.
 */
package de.zenrotec.dreamepg;

import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dvbc.tv.player.R;

import java.util.List;

import app.epg2.AppController;
import app.ui.ProfilePreferences;

public final class ProfileDeletePreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.ProfilePreferenceFragment fragment;

    public ProfileDeletePreferenceClickListener(SettingsActivity.ProfilePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The names are copied into a new ArrayList, and only that copy is shortened below.
        List<CharSequence> nameChoices = new java.util.ArrayList<CharSequence>(ProfilePreferences.getInstanceFor(this.fragment.getActivity()).getProfileNames());
        if (nameChoices.size() == 1) {
            AlertDialog.Builder devDialog = new AlertDialog.Builder(this.fragment.getActivity(), AppController.getInstanceWithContext(this.fragment.getActivity()).getDialogTheme());
            devDialog.setTitle(R.string.cannot_delete_profile);
            devDialog.setMessage(R.string.cannot_delete_profile_msg);
            devDialog.setPositiveButton(R.string.close, (DialogInterface.OnClickListener) null);
            Dialog alertDialog = devDialog.create();
            try {
                alertDialog.show();
            } catch (Exception e) {
            }
        } else {
            AlertDialog.Builder devDialog2 = new AlertDialog.Builder(this.fragment.getActivity(), AppController.getInstanceWithContext(this.fragment.getActivity()).getDialogTheme());
            devDialog2.setTitle(R.string.choose_delete_profile);
            // Dropping index 0 keeps the first profile out of the chooser, so each row index is
            // one lower than the profile's position; the item listener adds that one back.
            nameChoices.remove(0);
            devDialog2.setItems((CharSequence[]) nameChoices.toArray(new CharSequence[0]), new ProfileDeleteItemClickListener(this));
            devDialog2.setPositiveButton(R.string.cancel, (DialogInterface.OnClickListener) null);
            devDialog2.create().show();
        }
        // The click is reported as handled in both branches.
        return true;
    }
}
