/*
 * Opens the data-delete dialog fragment when its preference on the admin settings screen is
 * tapped.
 */
package de.zenrotec.dreamepg;

import android.app.FragmentManager;
import android.preference.Preference;

import app.dialogs.DataDeleteDialog;

public final class DataDeleteClickListener implements Preference.OnPreferenceClickListener
{
	public final SettingsActivity.AdminPreferenceFragment adminPreferenceFragment;

	public DataDeleteClickListener(SettingsActivity.AdminPreferenceFragment adminPreferenceFragment)
	{
		this.adminPreferenceFragment = adminPreferenceFragment;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference)
	{
		FragmentManager fragmentManager = this.adminPreferenceFragment.getFragmentManager();
		DataDeleteDialog dataDeleteDialog = new DataDeleteDialog();
		// The dialog gets the host activity through its field before show() is called. It is added
		// under the tag fragment_datadelete_dialog.
		dataDeleteDialog.activity = this.adminPreferenceFragment.getActivity();
		dataDeleteDialog.show(fragmentManager, "fragment_datadelete_dialog");
		// Returning false reports the click as not handled by this listener.
		return false;
	}
}
