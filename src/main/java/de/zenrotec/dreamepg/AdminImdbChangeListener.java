/*
 * Guards a list preference. The value "0" is refused with an "app not installed" dialog when
 * neither of two package names is installed. Any other value, or "0" when at least one package is
 * present, updates the summary and is accepted.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import de.zenrotec.dvbc.tv.player.R;

public final class AdminImdbChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public AdminImdbChangeListener(SettingsActivity.AdminPreferenceFragment admin) {
        this.fragment = admin;
    }

    @Override
    // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // The null check comes first, so a null value skips the install lookups and is accepted.
        // Both package names are checked, and either one being installed is enough to allow "0".
        if (newValue != null && newValue.toString().equals("0") && !AppController.getInstanceWithContext(this.fragment.getActivity()).isPackageInstalled("com.imdb.mobile") && !AppController.getInstanceWithContext(this.fragment.getActivity()).isPackageInstalled("com.imdb.mobile.kindle")) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.fragment.getActivity(), AppController.getInstanceWithContext(this.fragment.getActivity()).getDialogTheme());
            alertDialog.setTitle(R.string.app_not_installed_title);
            alertDialog.setMessage(R.string.app_not_installed_imdb);
            alertDialog.setPositiveButton(R.string.close, (DialogInterface.OnClickListener) null);
            alertDialog.create().show();
            // Returning false keeps the old stored value, so the selection does not switch.
            return false;
        }
        SettingsActivity.applySummary(preference, newValue);
        return true;
    }
}
