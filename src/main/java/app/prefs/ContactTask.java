/*
 * Click listener on the settings menu that starts the timeline settings activity, with the menu
 * fragment's activity as context.
 */
package app.prefs;

import android.content.Intent;

import androidx.preference.Preference;

import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;

/**
 * Opens the timeline settings activity. Returning false leaves the preference's default click
 * handling in place.
 */
public final class ContactTask implements Preference.OnPreferenceClickListener {

    public final SettingsMenuFragment fragment;

    public ContactTask(SettingsMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // An explicit intent naming the activity class; it is started through the fragment.
        fragment.startActivity(new Intent(fragment.getActivity(), SettingsTimelineActivity.class));
        return false;
    }
}
