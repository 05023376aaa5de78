/*
 * Shows the sleep timer settings layout after wrapping the base context with the app's language
 * and then its large-font setting. TvHelper and the leanback theme are set up before
 * settings_sleeptimer_fragment is inflated.
 */
package de.zenrotec.dreamepg.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import de.zenrotec.dvbc.tv.player.R;

import app.ui.TvHelper;

import app.epg2.AppController;

public class SettingsSleeptimerActivity extends Activity
{
	@Override
	public final void attachBaseContext(final Context newBase)
	{
		try
		{
			super.attachBaseContext(AppController.applyLargeFont(AppController.applyLanguage(newBase)));
		} catch (final Exception ex)
		{
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TvHelper.getInstance(this);
		TvHelper.applyLeanbackTheme(this);

		this.setContentView(R.layout.settings_sleeptimer_fragment);
	}
}
