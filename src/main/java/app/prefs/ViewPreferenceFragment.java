/*
 * Loads its preferences from the resource named in its arguments, then lets the base class append
 * the reset entry, then attaches ThemeChangeListener to theme_id. Resetting writes blue as the
 * theme and restarts the settings activity, so the screens are built again with that theme.
 */
package app.prefs;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.settings.SettingsViewActivity;

/** View settings: theme (a change asks for a restart), layout and home screen rows. */
public final class ViewPreferenceFragment extends BasePreferenceFragment {

    @Override
    public final void resetDefaults() {
        ProfilePreferences.getInstanceFor(getActivity()).putString("theme_id", "blue");
        // Starting a fresh activity and finishing this one rebuilds the screens under the new
        // theme.
        getActivity().startActivity(new Intent(getActivity(), SettingsViewActivity.class));
        getActivity().finish();
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        String root = getArguments().getString("root", null);
        int preferenceResource = getArguments().getInt("preferenceResource");
        if (root == null) {
            addPreferencesFromResource(preferenceResource);
        } else {
            setPreferencesFromResource(preferenceResource, root);
        }
        // This must come after loading, because the base adds the reset entry only when a screen
        // exists.
        super.onCreatePreferences(savedInstanceState, rootKey);
        Preference theme = findPreference("theme_id");
        // The null check covers a root sub-screen that holds no theme preference.
        if (theme != null) {
            theme.setOnPreferenceChangeListener(new ThemeChangeListener(this));
        }
    }
}
