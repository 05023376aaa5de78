/*
 * Builds the about screen in code as a single centred TextView showing the app name, the about
 * label and the installed version name.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import app.ui.TvHelper;
import de.zenrotec.dvbc.tv.player.R;

/**
 * The about screen of the settings row: the app's name and version.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate for the window to use it.
        TvHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the version part of the text is left empty.
            version = "";
        }
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        // The size is in sp, the default unit of setTextSize.
        text.setTextSize(24);
        text.setText(getString(R.string.app_name) + "\n" + getString(R.string.menu_about) + " " + version);
        setContentView(text);
    }
}
