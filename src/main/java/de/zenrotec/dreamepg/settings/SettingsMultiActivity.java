/*
 * Hosts one of four settings layouts, picked by the "multi" string extra of the launching intent.
 * The base context is wrapped with the app's language and then its large-font setting, and
 * TvHelper is set up and the leanback theme applied before any layout is inflated. Destroying the
 * screen clears the static TVVideoActivity.initialized flag.
 */
package de.zenrotec.dreamepg.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dvbc.tv.player.R;

import app.ui.TvHelper;

import app.epg2.AppController;

public class SettingsMultiActivity extends Activity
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

		// A missing intent, a missing extra or any other value falls through to
		// settings_multi_fragment.
		if (this.getIntent() != null && "bouquet".equals(this.getIntent().getStringExtra("multi")))
			this.setContentView(R.layout.settings_boquet_fragment);
		else if (this.getIntent() != null && "livechannels".equals(this.getIntent().getStringExtra("multi")))
			this.setContentView(R.layout.settings_livechannels_fragment);
		else if (this.getIntent() != null && "multi_select".equals(this.getIntent().getStringExtra("multi")))
			this.setContentView(R.layout.settings_multi_select_fragment);
		else
			this.setContentView(R.layout.settings_multi_fragment);
	}

	@Override
	public final void onDestroy()
	{
		TVVideoActivity.initialized = false;
		super.onDestroy();
	}
}
