/*
 * Click listener on the settings menu that starts the view settings activity, with the menu
 * fragment's activity as context.
 */
package app.prefs;

import android.content.Intent;

import androidx.preference.Preference;

import de.zenrotec.dreamepg.settings.SettingsViewActivity;

/**
 * Opens the view settings activity. Returning false leaves the preference's default click
 * handling in place.
 */
public final class EventColumnIndexes implements Preference.OnPreferenceClickListener {

    public final SettingsMenuFragment fragment;

    public EventColumnIndexes(SettingsMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // An explicit intent naming the activity class; it is started through the fragment.
        fragment.startActivity(new Intent(fragment.getActivity(), SettingsViewActivity.class));
        return false;
    }
}
