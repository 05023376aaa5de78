/*
 * When the log-to-file switch is turned on, shows a confirmation dialog. Its OK button restarts
 * the app, and its cancel button writes logToFileNew as false. Turning the switch off only accepts
 * the change.
 */
package de.zenrotec.dreamepg;

import android.app.Dialog;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import de.zenrotec.dvbc.tv.player.R;

public final class AdminLogToFileChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public AdminLogToFileChangeListener(SettingsActivity.AdminPreferenceFragment admin) {
        this.fragment = admin;
    }

    @Override
    // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        // The cast and unboxing require a non-null Boolean; any other value throws.
        boolean checked = ((Boolean) obj).booleanValue();
        if (checked) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.fragment.getActivity(), AppController.getInstanceWithContext(this.fragment.getActivity()).getDialogTheme());
            alertDialog.setTitle(R.string.logtofile_title);
            alertDialog.setMessage(R.string.logtofile_desc);
            alertDialog.setPositiveButton(R.string.ok, new AdminLogToFileOkListener(this));
            alertDialog.setNegativeButton(R.string.cancel, new AdminLogToFileCancelListener(this));
            Dialog dialog = alertDialog.create();
            // Any exception from show is swallowed, so if the dialog cannot be shown the switch
            // stays on with no prompt.
            try {
                dialog.show();
            } catch (Exception e) {
            }
            // Both branches return true, so the switch always takes the new value.
            return true;
        }
        return true;
    }
}
