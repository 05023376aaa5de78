/*
 * Switches the theme type. It stores the full value under theme_id_type and sets a base theme_id
 * from its prefix. It removes saved light and dark colors and clears the controller's color and
 * timer caches. Then it recreates the activity and posts RECREATE_ACTIVITY and
 * RELOAD_CHANNEL_EDITOR.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg2.AppController;
import app.ui.ProfilePreferences;

public final class MiscThemeTypeChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.MiscPreferenceFragment fragment;

    public MiscThemeTypeChangeListener(SettingsActivity.MiscPreferenceFragment misc) {
        this.fragment = misc;
    }

    @Override
    // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        String newValue = (String) obj;
        ProfilePreferences.getInstance().putString("theme_id_type", newValue);
        // Prefixes are tested in the order light, auto, amoled. For example, "amoled_x" stores
        // amoled, while "" or any other text stores dark.
        if (newValue.startsWith("light")) {
            ProfilePreferences.getInstance().putString("theme_id", "light");
        } else if (newValue.startsWith("auto")) {
            ProfilePreferences.getInstance().putString("theme_id", "auto");
        } else if (newValue.startsWith("amoled")) {
            ProfilePreferences.getInstance().putString("theme_id", "amoled");
        } else {
            ProfilePreferences.getInstance().putString("theme_id", "dark");
        }
        // Both custom color keys are removed whatever the new type is.
        ProfilePreferences.getInstanceFor(this.fragment.getActivity()).remove("theme_color_light");
        ProfilePreferences.getInstanceFor(this.fragment.getActivity()).remove("theme_color_dark");
        AppController.getInstanceWithContext(this.fragment.getActivity()).clearColorAndTimerCaches();
        this.fragment.getActivity().recreate();
        AppController.getInstanceWithContext(this.fragment.getActivity()).runDeferred((Object) null, "RECREATE_ACTIVITY");
        AppController.getInstanceWithContext(this.fragment.getActivity()).runDeferred((Object) null, "RELOAD_CHANNEL_EDITOR");
        // Returning false leaves all storage to the profile writes above.
        return false;
    }
}
