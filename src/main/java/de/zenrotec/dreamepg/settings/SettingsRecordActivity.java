/*
 * Shows the recording settings layout and relays the outcome of a runtime permission request.
 * Besides the usual language, large-font and leanback setup, it handles request code 0, the value
 * of SettingsRecordFragment.PERMISSION_REQUEST_CODE. It turns that result into a deferred
 * "PERMISSION_WRITE_RESULT" event on AppController, which SettingsRecordFragment listens for.
 */
package de.zenrotec.dreamepg.settings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import de.zenrotec.dvbc.tv.player.R;

import app.ui.TvHelper;

import app.epg2.AppController;

public class SettingsRecordActivity extends Activity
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

		this.setContentView(R.layout.settings_record_fragment);
	}

	@Override
	public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
			case 0:
				// An empty grantResults array, as when the request is interrupted, counts as
				// denied; only the first entry is checked.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					AppController.getInstanceWithContext(this).runDeferred(Boolean.TRUE, "PERMISSION_WRITE_RESULT");
				else
					AppController.getInstanceWithContext(this).runDeferred(Boolean.FALSE, "PERMISSION_WRITE_RESULT");

		}
	}
}
