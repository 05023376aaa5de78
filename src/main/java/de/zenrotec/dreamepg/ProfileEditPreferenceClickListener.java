/*
 * Shows a chooser listing every profile name, the first included, when the edit-profile preference
 * is clicked. The tapped row is handed to ProfileEditItemClickListener, which opens that profile
 * in the editor.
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

public final class ProfileEditPreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.ProfilePreferenceFragment fragment;

    public ProfileEditPreferenceClickListener(SettingsActivity.ProfilePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        List<CharSequence> nameChoices = new java.util.ArrayList<CharSequence>(ProfilePreferences.getInstanceFor(this.fragment.getActivity()).getProfileNames());
        AlertDialog.Builder devDialog = new AlertDialog.Builder(this.fragment.getActivity(), AppController.getInstanceWithContext(this.fragment.getActivity()).getDialogTheme());
        devDialog.setTitle(R.string.choose_profile_edit);
        // Any exception while building or showing the chooser is caught, and the click counts as
        // handled either way, so a failure leaves no dialog on screen.
        try {
            devDialog.setItems((CharSequence[]) nameChoices.toArray(new CharSequence[0]), new ProfileEditItemClickListener(this));
            devDialog.setPositiveButton(R.string.cancel, (DialogInterface.OnClickListener) null);
            Dialog alertDialog = devDialog.create();
            alertDialog.show();
            return true;
        } catch (Exception e) {
            return true;
        }
    }
}
