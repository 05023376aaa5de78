/*
 * Builds the settings menu from the preference resource in the fragment arguments and attaches a
 * click listener to each of six menu entries. The sleep timer and "more" entries open their own
 * activities.
 */
package app.prefs;

import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.preference.Preference;

public final class SettingsMenuFragment extends LeanbackPreferenceFragment {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        final String root = getArguments().getString("root", null);
        final int preferenceResource = getArguments().getInt("preferenceResource");
        // Without a "root" argument the whole resource is added; otherwise only the subtree under
        // that key.
        if (root == null) {
            addPreferencesFromResource(preferenceResource);
        } else {
            setPreferencesFromResource(preferenceResource, root);
        }

        // Every key from "menu_decoder" to "menu_more" must exist in the resource, since each
        // findPreference result is used without a null check.
        final Preference buttonDecoder = findPreference("menu_decoder");
        buttonDecoder.setOnPreferenceClickListener(new ClientService(this));

        final Preference buttonAudio = findPreference("menu_audio");
        buttonAudio.setOnPreferenceClickListener(new ImportSuccessStep(this));

        final Preference buttonView = findPreference("menu_view");
        buttonView.setOnPreferenceClickListener(new EventColumnIndexes(this));

        final Preference buttonTimeline = findPreference("menu_timeline");
        buttonTimeline.setOnPreferenceClickListener(new ContactTask(this));

        final Preference buttonSleep = findPreference("menu_sleeptimer");
        buttonSleep.setOnPreferenceClickListener(new SleepTimerClickListener(this));

        final Preference buttonMore = findPreference("menu_more");
        buttonMore.setOnPreferenceClickListener(new MoreActivityClickListener(this));
    }
}
