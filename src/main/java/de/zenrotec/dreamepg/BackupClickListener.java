/*
 * Handles a click on the backup preference by asking the system document picker to create a backup
 * file whose suggested name depends on the app mode. The picker's result goes back to the admin
 * fragment under request code 1, so writing the backup is up to whatever handles that result
 * there.
 */
package de.zenrotec.dreamepg;

import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.provider.DocumentsContract;

import app.epg2.AppController;

public final class BackupClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public BackupClickListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String fileName = null;

        // Premium mode is checked before the player build flag, so with both set the suggested
        // name is dreamPlayerIPTV.bkp.
        if (AppController.getInstanceWithContext(fragment.getActivity()).isPremiumMode())
            fileName = "dreamPlayerIPTV.bkp";
        else {
            if (AppController.getInstanceWithContext(fragment.getActivity()).playerBuild)
                fileName = "dreamPlayerBackup.bkp";
            else
                fileName = "dreamEPGBackup.bkp";
        }

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/x-backup");
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        // On API 26 and up the picker is also given the public Downloads folder as its starting
        // location.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, "" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        }

        fragment.startActivityForResult(intent, 1);


        // Returning false leaves the click unconsumed, so any default handling of the preference
        // still runs.
        return false;
    }
}
