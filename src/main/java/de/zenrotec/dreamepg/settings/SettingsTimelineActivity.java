/*
 * Shows the timeline settings layout, with the same language, large-font and leanback setup as the
 * other settings activities, and clears TVVideoActivity.initialized whenever it pauses.
 */
package de.zenrotec.dreamepg.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dvbc.tv.player.R;

import app.ui.TvHelper;

import app.epg2.AppController;

public class SettingsTimelineActivity extends Activity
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

		this.setContentView(R.layout.settings_timeline_fragment);
	}

	@Override
	public final void onPause()
	{
		// Cleared on every pause rather than only on destroy, so leaving the screen by any route
		// resets the flag.
		TVVideoActivity.initialized = false;
		super.onPause();
	}
}
