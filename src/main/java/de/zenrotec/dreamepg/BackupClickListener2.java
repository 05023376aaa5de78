/*
 * Starts the system document picker so the user can pick a backup file. The result goes back to
 * the admin settings fragment with request code 2. The suggested file name depends on
 * AppController.isPlayerApp.
 */
package de.zenrotec.dreamepg;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.preference.Preference;

import app.epg2.AppController;

public final class BackupClickListener2 implements Preference.OnPreferenceClickListener
{
	public final SettingsActivity.AdminPreferenceFragment adminPreferenceFragment;

	public BackupClickListener2(SettingsActivity.AdminPreferenceFragment adminPreferenceFragment)
	{
		this.adminPreferenceFragment = adminPreferenceFragment;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference)
	{
		// The getClass() result is discarded, so only the getInstanceWithContext call has any
		// effect on this line.
		AppController.getInstanceWithContext(this.adminPreferenceFragment.getActivity()).getClass();
		String fileName = AppController.isPlayerApp ? "dreamPlayerBackup.bkp" : "dreamEPGBackup.bkp";
		Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
		intent.addCategory("android.intent.category.OPENABLE");
		intent.setType("*/*");
		intent.putExtra("android.intent.extra.TITLE", fileName);
		// The initial-location extra is only added from API 26 on. Here it is passed as the
		// Downloads directory path in string form.
		if (Build.VERSION.SDK_INT >= 26)
		{
			intent.putExtra("android.provider.extra.INITIAL_URI", "" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
		}
		// The picked document is delivered to the fragment's onActivityResult with request code 2.
		this.adminPreferenceFragment.startActivityForResult(intent, 2);
		return false;
	}
}
