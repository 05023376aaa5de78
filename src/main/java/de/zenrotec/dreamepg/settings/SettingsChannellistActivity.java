/*
 * Hosts the channel list settings screen. It wraps the context with the app's language and
 * large-font settings, applies the leanback theme and inflates the channel list layout.
 */
package de.zenrotec.dreamepg.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dvbc.tv.player.R;

import app.epg2.AppController;
import app.ui.TvHelper;

public class SettingsChannellistActivity extends Activity {

    @Override
    public void attachBaseContext(Context newBase) {
        try {
            // If a helper throws, the exception is dropped and super.attachBaseContext is skipped.
            newBase = AppController.applyLargeFont(AppController.applyLanguage(newBase));
            super.attachBaseContext(newBase);
        } catch (Exception e) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TvHelper.getInstance(this);
        TvHelper.applyLeanbackTheme(this);
        setContentView(R.layout.settings_channellist_fragment);
    }

    @Override
    public void onPause() {
        // Clears TVVideoActivity's static initialized flag on every pause, before the framework's
        // own pause handling.
        TVVideoActivity.initialized = false;
        super.onPause();
    }

}
