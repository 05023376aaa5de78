/*
 * Shows an informational dialog when a movie-settings switch is turned on, and lets the change
 * through either way. The dialog is built here and then handed to AutoUpdateShowRunnable, which is
 * posted to the activity's UI thread to show it.
 */
package de.zenrotec.dreamepg;

import app.dialogs.DismissClickListener;

import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import de.zenrotec.dvbc.tv.player.R;

public final class AutoUpdateDirsListener implements Preference.OnPreferenceChangeListener
{
	public final SettingsActivity.MoviePreferenceFragment moviePreferenceFragment;

	public AutoUpdateDirsListener(SettingsActivity.MoviePreferenceFragment moviePreferenceFragment)
	{
		this.moviePreferenceFragment = moviePreferenceFragment;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object obj)
	{
		// The new value is cast to Boolean, so this listener only fits a two-state preference.
		// Turning the switch off shows nothing.
		if (((Boolean) obj).booleanValue())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this.moviePreferenceFragment.getActivity(), AppController.getInstanceWithContext(this.moviePreferenceFragment.getActivity()).getDialogTheme());
			builder.setTitle(R.string.autoupdate_dirs);
			builder.setMessage(R.string.autoupdate_dirs_msg);
			builder.setPositiveButton(R.string.ok, new DismissClickListener(0));
			try
			{
				// Any exception from posting the runnable is logged, not rethrown, so the
				// preference change is still accepted.
				this.moviePreferenceFragment.getActivity().runOnUiThread(new AutoUpdateShowRunnable(builder));
			}
			catch (Exception e)
			{
				AppController.logException("Exception", e);
			}
		}
		// Returning true lets the preference store the new value in both branches.
		return true;
	}
}
