/*
 * Applies a new UI language picked on the main settings screen, then restarts into MainActivityTV
 * so the new language takes effect.
 */
package app.prefs;

import androidx.preference.Preference;

import app.epg2.AppController;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.MainActivityTV;

public final class LanguageChangeListener implements Preference.OnPreferenceChangeListener {
    public final MainSettingsFragment fragment;

    public LanguageChangeListener(MainSettingsFragment mainSettingsFragment) {
        this.fragment = mainSettingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        MainSettingsFragment mainSettingsFragment = this.fragment;
        // Acts only when the value differs from the stored language_id, so picking the current
        // language again causes no restart. An "en" selection sets time_format to "1" and any
        // other language sets it to "0". Both values are written before applyLanguage and
        // restartToActivity, so the restarted activity reads them.
        if (!ProfilePreferences.getInstanceFor(mainSettingsFragment.getActivity()).getString2("language_id", "").equals(obj)) {
            ProfilePreferences.getInstanceFor(mainSettingsFragment.getActivity()).putString("language_id", (String) obj);
            if ("en".equals(obj)) {
                ProfilePreferences.getInstanceFor(mainSettingsFragment.getActivity()).putString("time_format", "1");
            } else {
                ProfilePreferences.getInstanceFor(mainSettingsFragment.getActivity()).putString("time_format", "0");
            }
            AppController.applyLanguage(mainSettingsFragment.getActivity());
            AppController.restartToActivity(mainSettingsFragment.getActivity(), MainActivityTV.class);
        }
        return true;
    }
}
