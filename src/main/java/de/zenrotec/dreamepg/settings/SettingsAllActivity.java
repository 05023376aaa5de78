/*
 * Hosts the all-settings screen. It wraps the base context with the app's language and large-font
 * settings, sets the leanback theme and inflates the layout that carries the settings fragment.
 */
package de.zenrotec.dreamepg.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dvbc.tv.player.R;

import app.epg2.AppController;
import app.ui.TvHelper;

public class SettingsAllActivity extends Activity {

    public void attachBaseContext(Context context) {
        // If either context helper throws, the exception is swallowed and super.attachBaseContext
        // is not reached.
        try {
            context = AppController.applyLargeFont(AppController.applyLanguage(context));
            super.attachBaseContext(context);
        } catch (Exception e) {
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TvHelper.getInstance(this);
        TvHelper.applyLeanbackTheme(this);
        setContentView(R.layout.settings_all_fragment);
    }

    @Override
    public void onPause()
    {
        // Clears TVVideoActivity's static initialized flag each time this screen pauses.
        TVVideoActivity.initialized = false;
        super.onPause();
    }
}
