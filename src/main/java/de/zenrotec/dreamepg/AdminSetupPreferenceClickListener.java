/*
 * Decides how the admin setup preference opens the PropertyChangeBase editor. When the static
 * AppController.showSetupWarning flag is set, a yes/no dialog comes first, and the editor is
 * launched only from AdminSetupConfirmListener when the user taps yes. Otherwise the editor starts
 * at once with the same Settings extra. The click is reported as handled in both branches.
 */
package de.zenrotec.dreamepg;

import app.dialogs.DismissClickListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dvbc.tv.player.R;

import app.epg2.AppController;
import app.ui.PropertyChangeBase;

public final class AdminSetupPreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public AdminSetupPreferenceClickListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AppController appController = AppController.getInstanceWithContext(this.fragment.getActivity());
        appController.getClass();
        if (AppController.showSetupWarning) {
            final AlertDialog.Builder setupDialog = new AlertDialog.Builder(this.fragment.getActivity(), AppController.getInstanceWithContext(this.fragment.getActivity()).getDialogTheme());
            setupDialog.setTitle(R.string.app_name);
            setupDialog.setMessage(R.string.setup_warning_msg);
            // The confirm listener keeps a reference to this listener so that it can reach the
            // fragment when yes is pressed.
            setupDialog.setPositiveButton(R.string.yes, new AdminSetupConfirmListener(this));
            setupDialog.setNegativeButton(R.string.no, new DismissClickListener(0));
            Dialog alertDialog = setupDialog.create();
            // Any exception from showing the dialog is swallowed, and the click then ends with no
            // dialog and no launch.
            try {
                alertDialog.show();
            } catch (Exception e) {
            }
        } else {
            Activity contextActivity = this.fragment.getActivity();
            ((SettingsActivity) this.fragment.getActivity()).getClass();
            Intent profileIntent = new Intent(contextActivity, (Class<?>) PropertyChangeBase.class);
            profileIntent.putExtra("Settings", true);
            this.fragment.startActivity(profileIntent);
        }
        return true;
    }
}
