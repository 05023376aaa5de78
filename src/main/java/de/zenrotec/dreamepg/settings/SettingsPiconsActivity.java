/*
 * Hosts the picon settings layout. On attach, the base context is passed through the app's
 * language wrapper and then its large-font wrapper. onCreate sets up TvHelper and applies the
 * leanback theme before inflating settings_picons_fragment, so both steps run before any view is
 * created.
 */
package de.zenrotec.dreamepg.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import de.zenrotec.dvbc.tv.player.R;

import app.ui.TvHelper;

import app.epg2.AppController;

/**
 * Standalone activity for the picon settings.
 */
public class SettingsPiconsActivity extends Activity
{
    @Override
    public final void attachBaseContext(final Context newBase)
    {
        try
        {
            super.attachBaseContext(AppController.applyLargeFont(AppController.applyLanguage(newBase)));
        }
        catch (final Exception ex)
        {
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TvHelper.getInstance(this);
        TvHelper.applyLeanbackTheme(this);
        this.setContentView(R.layout.settings_picons_fragment);
    }
}
