/*
 * Opens SettingsMoreActivity from the settings menu's "more" entry.
 */
package app.prefs;

import android.app.Activity;
import android.content.Intent;

import androidx.preference.Preference;

import de.zenrotec.dreamepg.settings.SettingsMoreActivity;

public final class MoreActivityClickListener implements Preference.OnPreferenceClickListener {

    public final app.prefs.SettingsMenuFragment fragment;

    public MoreActivityClickListener(app.prefs.SettingsMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Activity activity = fragment.getActivity();
        fragment.startActivity(new Intent(activity, SettingsMoreActivity.class));

        // Returns false, telling the preference library the click was not handled, unlike the data
        // update and wizard listeners, which return true.
        return false;
    }
}
