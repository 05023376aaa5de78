/*
 * Shows the bouquet exclusion screen through SettingsBaseFragment, with BouquetExclusionFragment
 * as root and no extra setup.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import app.prefs.BouquetExclusionFragment;
import app.prefs.SettingsBaseFragment;

public class SettingsBouquetFragment extends SettingsBaseFragment {
    @Override
    public int getPreferenceResource() {
        // 0 is not a valid resource id, unlike the R.xml ids the sibling fragments return.
        return 0;
    }

    @Override
    public PreferenceFragment createRootFragment() { return new BouquetExclusionFragment(); }

    @Override
    public void onPreferenceStartInitialScreen() {
        super.onPreferenceStartInitialScreen();
    }
}
