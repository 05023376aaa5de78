/*
 * Handles the cover switch in the movie settings. Switching it on asks the user to confirm: yes
 * goes to MiscClearCacheOkListener and no goes to MiscHqCoverDisableListener, which is given the
 * preference. Switching it off deletes all stored covers right away and signals
 * MOVIE_DATA_AVAILABLE through runDeferred.
 */
package de.zenrotec.dreamepg;

import android.app.Dialog;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import de.zenrotec.dvbc.tv.player.R;

public final class CoverUpdateToggleListener implements Preference.OnPreferenceChangeListener
{
	public final SettingsActivity.MoviePreferenceFragment moviePreferenceFragment;

	public CoverUpdateToggleListener(SettingsActivity.MoviePreferenceFragment moviePreferenceFragment)
	{
		this.moviePreferenceFragment = moviePreferenceFragment;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object obj)
	{
		if (((Boolean) obj).booleanValue())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this.moviePreferenceFragment.getActivity(), AppController.getInstanceWithContext(this.moviePreferenceFragment.getActivity()).getDialogTheme());
			builder.setTitle(R.string.coverupdate_title);
			builder.setMessage(R.string.coverupdate_msg);
			builder.setPositiveButton(R.string.yes, new MiscClearCacheOkListener(this));
			builder.setNegativeButton(R.string.no, new MiscHqCoverDisableListener(preference));
			// The dialog is created here and shown below. Any exception from show() is swallowed,
			// so the change is still accepted.
			Dialog dialog = builder.create();
			try
			{
				dialog.show();
			}
			catch (Exception unused)
			{
			}
		}
		else
		{
			// A delete with null selection and null arguments removes every row of the cover
			// table.
			AppController.getInstanceWithContext(this.moviePreferenceFragment.getActivity()).database.database.delete("cover", null, null);
			AppController.getInstanceWithContext(this.moviePreferenceFragment.getActivity()).runDeferred(null, "MOVIE_DATA_AVAILABLE");
		}
		// Returning true stores the new value at once, before the user has answered the dialog.
		return true;
	}
}
