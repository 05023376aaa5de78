/*
 * Sleep timer settings screen backed by a SleepTimerFragment and R.xml.settings_sleeptimer. Before
 * handing over to the base class's initial-screen step, it normalises two stored timer values.
 */
package de.zenrotec.dreamepg.settings;

import app.database.DatabaseHelper;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dvbc.tv.player.R;

import java.util.Date;

import app.prefs.SettingsBaseFragment;
import app.prefs.SleepTimerFragment;

import app.ui.ProfilePreferences;

public class SettingsSleeptimerFragment extends SettingsBaseFragment
{
	@Override
	public final PreferenceFragment createRootFragment()
	{
		return new SleepTimerFragment();
	}

	@Override
	public final int getPreferenceResource()
	{
		return R.xml.settings_sleeptimer;
	}

	@Override
	public final void onPreferenceStartInitialScreen()
	{
		// A missing or empty "sleeptimer" value is replaced by "0".
		if (ProfilePreferences.getInstanceFor(getActivity()).getString2("sleeptimer", "").length() == 0)
			ProfilePreferences.getInstanceFor(getActivity()).putString("sleeptimer", "0");

		// Clear a manual sleep timer that already lies in the past
		if (ProfilePreferences.getInstanceFor(getActivity()).getString2("sleeptimer_manual", "").length() > 0)
			try
			{
				// The manual time is parsed with DatabaseHelper's SQL date format. A value that
				// does not parse lands in the empty catch and stays stored unchanged, while a
				// parsable time earlier than now is reset to the empty string.
				if (DatabaseHelper.getSqlDateFormat().parse(ProfilePreferences.getInstanceFor(this.getActivity()).getString2("sleeptimer_manual", "")).before(new Date()))
					ProfilePreferences.getInstanceFor(this.getActivity()).putString("sleeptimer_manual", "");
			} catch (final Exception e)
			{
			}

		super.onPreferenceStartInitialScreen();
	}
}
