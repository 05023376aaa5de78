/*
 * Saves a picked theme color per profile and applies it to the light or dark variant by the
 * preference key, then rebuilds the activity so the new color shows.
 */
package app.ui;

import android.preference.Preference;

import app.epg2.AppController;
import de.zenrotec.dreamepg.SettingsActivity;

public final class ThemeColorChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.MiscPreferenceFragment fragment;

    public ThemeColorChangeListener(SettingsActivity.MiscPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        int defaultVal = SettingsActivity.MiscPreferenceFragment.defaultValue;

        SettingsActivity.MiscPreferenceFragment f = fragment;
        f.getClass();

        // Store the chosen color and apply it to the matching theme variant
        if (value instanceof Integer) {
            // Only an Integer under one of these two keys is stored and applied.
            if ("theme_color_light".equals(preference.getKey())) {
                ProfilePreferences.getInstanceFor(f.getActivity()).putInt((Integer) value, "theme_color_light");
                f.applyThemeColor(value, "light");
            } else if ("theme_color_dark".equals(preference.getKey())) {
                ProfilePreferences.getInstanceFor(f.getActivity()).putInt((Integer) value, "theme_color_dark");
                f.applyThemeColor(value, "dark");
            }
        }

        // Runs for every change, stored or not, so any value clears the color and timer caches and
        // recreates the activity before RECREATE_ACTIVITY is queued.
        AppController.getInstanceWithContext(f.getActivity()).clearColorAndTimerCaches();
        f.getActivity().recreate();
        AppController.getInstanceWithContext(f.getActivity()).runDeferred(null, "RECREATE_ACTIVITY");
        // Returning false stops the Preference from saving the value itself. It was already stored
        // through ProfilePreferences above.
        return false;
    }
}
