/*
 * Hosts the more-settings screen and relays storage permission results. After it wraps the context
 * and inflates the layout, a granted request 670 or 680 is passed on through AppController as the
 * export or import event that SettingsMoreFragment.propertyChange handles.
 */
package de.zenrotec.dreamepg.settings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import de.zenrotec.dvbc.tv.player.R;

import app.epg2.AppController;
import app.ui.TvHelper;

public class SettingsMoreActivity extends Activity {

    @Override
    public void attachBaseContext(Context newBase) {
        try {
            newBase = AppController.applyLargeFont(AppController.applyLanguage(newBase));
            super.attachBaseContext(newBase);
        } catch (Exception e) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TvHelper.getInstance(this);
        TvHelper.applyLeanbackTheme(this);
        setContentView(R.layout.settings_more_fragment);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each branch needs a non-empty result, so a request with no grant results does nothing.
        // Only grantResults[0] is checked, and denials take no action. The value true goes along
        // with the event.
        if (requestCode == 670 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AppController.getInstanceWithContext(this).runDeferred(true, "PERMISSION_WRITE_RESULT_EXPORT");
        } else if (requestCode == 670 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // Permission denied!
        } else if (requestCode == 680 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AppController.getInstanceWithContext(this).runDeferred(true, "PERMISSION_WRITE_RESULT_IMPORT");
        } else if (requestCode == 680 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // Permission denied!
        }
    }
}
