/*
 * Copies each new value into the changed preference's summary through
 * SettingsBaseFragment.setSummaryValue and always accepts the change.
 */
package app.prefs;

import androidx.preference.Preference;

public final class SummaryUpdateListener implements Preference.OnPreferenceChangeListener {
    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        SettingsBaseFragment.setSummaryValue(preference, obj);
        return true;
    }
}
