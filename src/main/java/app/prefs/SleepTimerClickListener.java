/*
 * Opens SettingsSleeptimerActivity when the sleep timer menu entry is clicked.
 */
package app.prefs;

import android.app.Activity;
import android.content.Intent;

import androidx.preference.Preference;

import de.zenrotec.dreamepg.settings.SettingsSleeptimerActivity;

public final class SleepTimerClickListener implements Preference.OnPreferenceClickListener {

    public final app.prefs.SettingsMenuFragment fragment;

    public SleepTimerClickListener(app.prefs.SettingsMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Activity activity = fragment.getActivity();
        fragment.startActivity(new Intent(activity, SettingsSleeptimerActivity.class));

        // Returns false like the "more" entry's listener, so the click is reported to the
        // preference library as not handled.
        return false;
    }
}
