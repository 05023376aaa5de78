/*
 * Builds the data update screen from the preference XML id in the fragment arguments and wires its
 * refresh button to DataUpdateClickListener.
 */
package app.prefs;

import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;

public final class DataUpdateFragment extends LeanbackPreferenceFragment {
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        final String root = getArguments().getString("root", null);
        final int preferenceResource = getArguments().getInt("preferenceResource");
        // Without a "root" argument the whole resource is added; with one, only the subtree under
        // that key is shown.
        if (root == null) {
            addPreferencesFromResource(preferenceResource);
        } else {
            setPreferencesFromResource(preferenceResource, root);
        }

        // The resource must contain a "buttonRefresh" preference, or this call fails on null.
        findPreference("buttonRefresh").setOnPreferenceClickListener(new DataUpdateClickListener(this));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }
}
