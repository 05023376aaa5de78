/*
 * Asks the user to confirm deleting the stored cast devices. Only the Yes button does any work,
 * through DevicesResetClickListener, which receives this listener; No closes the dialog with no
 * action.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;

import de.zenrotec.dvbc.tv.player.R;

public final class DeleteCastDevicesListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.ChromecastPreferenceFragment fragment;

    public DeleteCastDevicesListener(SettingsActivity.ChromecastPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), AppController.getInstanceWithContext(fragment.getActivity()).getDialogTheme());
        builder.setTitle(R.string.delete_cast_devices_title);
        builder.setMessage(R.string.delete_cast_devices_question);
        builder.setNegativeButton(R.string.no, null);
        builder.setPositiveButton(R.string.yes, new DevicesResetClickListener(this));

        AlertDialog dialog = builder.create();
        // Any exception thrown by show is swallowed, so the dialog is then simply not shown and
        // the click is still reported as handled.
        try {
            dialog.show();
        } catch (Exception e) {
        }
        return true;
    }
}
