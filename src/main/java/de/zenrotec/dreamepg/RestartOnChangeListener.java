/*
 * Handles any change to an admin preference that needs a restart. It passes the new value with
 * TIME_FORMAT_CHANGED to runDeferred, offers an app restart in a dialog and updates the preference
 * summary. Yes is handled by MiscRestartOkListener, and no only dismisses the dialog.
 */
package de.zenrotec.dreamepg;

import app.dialogs.DismissClickListener;

import android.app.Dialog;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import de.zenrotec.dvbc.tv.player.R;

public final class RestartOnChangeListener implements Preference.OnPreferenceChangeListener
{
	public final SettingsActivity.AdminPreferenceFragment adminPreferenceFragment;

	public RestartOnChangeListener(SettingsActivity.AdminPreferenceFragment adminPreferenceFragment)
	{
		this.adminPreferenceFragment = adminPreferenceFragment;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object obj)
	{
		// The change event is sent before the dialog appears, so it fires whatever the user then
		// answers.
		AppController.getInstanceWithContext(this.adminPreferenceFragment.getActivity()).runDeferred(obj, "TIME_FORMAT_CHANGED");
		AlertDialog.Builder builder = new AlertDialog.Builder(this.adminPreferenceFragment.getActivity(), AppController.getInstanceWithContext(this.adminPreferenceFragment.getActivity()).getDialogTheme());
		builder.setTitle(R.string.app_restart_title);
		builder.setMessage(R.string.app_restart_msg);
		builder.setPositiveButton(R.string.yes, new MiscRestartOkListener(this));
		builder.setNegativeButton(R.string.no, new DismissClickListener(0));
		Dialog dialog = builder.create();
		// An exception from show() is ignored, so the summary update and the stored value below
		// still happen.
		try
		{
			dialog.show();
		}
		catch (Exception unused)
		{
		}
		// The summary is set from the new value here, because the preference has not stored it yet
		// at this point.
		SettingsActivity.applySummary(preference, obj);
		return true;
	}
}
