/*
 * Shows DataUpdateDialog from the data update settings screen, with resetToDefaults set to true
 * and the hosting activity assigned straight to the dialog's field before show is called.
 */
package de.zenrotec.dreamepg;

import android.app.FragmentManager;
import android.preference.Preference;

import app.dialogs.DataUpdateDialog;

public final class DataUpdateClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.DataUpdatePreferenceFragment fragment;

    public DataUpdateClickListener(SettingsActivity.DataUpdatePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        FragmentManager fm = fragment.getFragmentManager();
        DataUpdateDialog editNameDialogFragment = new DataUpdateDialog();
        editNameDialogFragment.activity = fragment.getActivity();
        editNameDialogFragment.resetToDefaults = true;
        editNameDialogFragment.show(fm, "fragment_dataupdate_dialog");
        // Returning false leaves the click unconsumed.
        return false;
    }
}
