/*
 * Preference listener that only refreshes the preference's summary from the new value and always
 * accepts the change.
 */
package app.ui;

import android.preference.Preference;

import de.zenrotec.dreamepg.SettingsActivity;

public final class SettingsChangeListener implements Preference.OnPreferenceChangeListener {
    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        SettingsActivity.applySummary(preference, obj);
        return true;
    }
}
