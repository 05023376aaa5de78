/*
 * Preference change listener that saves the new value under a fixed key through
 * ProfilePreferences, so profile-specific keys get the active profile's suffix. When notifyChange
 * is set, it also refreshes the summary and posts a PREFERENCE_CHANGED event keyed by the
 * preference. It always accepts the change.
 */
package app.ui;

import android.preference.Preference;

import de.zenrotec.dreamepg.SettingsActivity;

import app.epg2.AppController;

public final class PrefSaveListener implements Preference.OnPreferenceChangeListener {
    public final String key;
    public final boolean notifyChange;

    public PrefSaveListener(String key, boolean notifyChange) {
        this.key = key;
        this.notifyChange = notifyChange;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        String title = SettingsActivity.currentTitle;
        ProfilePreferences.getInstance().putString(this.key, (String) obj);
        if (this.notifyChange) {
            SettingsActivity.applySummary(preference, obj);
            AppController.getInstance().runDeferred(preference.getKey(), "PREFERENCE_CHANGED");
        }
        return true;
    }
}
