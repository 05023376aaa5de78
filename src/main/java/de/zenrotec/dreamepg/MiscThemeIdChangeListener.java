/*
 * Stores the chosen theme id string under theme_id and asks the controller to restart into
 * BaseActivity. It then refreshes the summary and returns false, so the preference does not
 * persist the value on its own.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.ui.BaseActivity;
import app.epg2.AppController;
import app.ui.ProfilePreferences;

public final class MiscThemeIdChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.MiscPreferenceFragment fragment;

    public MiscThemeIdChangeListener(SettingsActivity.MiscPreferenceFragment misc) {
        this.fragment = misc;
    }

    @Override
    // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // The value must be a String; any other type makes the cast throw.
        String newValue2 = (String) newValue;
        ProfilePreferences.getInstance().putString("theme_id", newValue2);
        AppController.restartToActivity(this.fragment.getActivity(), BaseActivity.class);
        SettingsActivity.refreshSummary(preference);
        return false;
    }
}
