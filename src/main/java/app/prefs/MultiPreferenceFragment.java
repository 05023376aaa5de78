/*
 * Generic leanback settings screen whose content comes from its fragment arguments. It also has a
 * static helper that writes timer margin minutes to the profile preferences.
 */
package app.prefs;

import androidx.leanback.preference.LeanbackPreferenceFragment;

import android.os.Bundle;

import app.ui.ProfilePreferences;

/** Settings screen over the view settings resource, with presets for the timer margins. */
public final class MultiPreferenceFragment extends LeanbackPreferenceFragment {

    /** Sets the margin added before a timer (after it, with after) to minutes. */
    public static void applyTimerPreset(MultiPreferenceFragment fragment, int minutes, boolean after) {
        // The boolean picks the key: true writes timer_after and false writes timer_before. For
        // example, (fragment, 5, true) stores 5 under timer_after.
        ProfilePreferences.getInstanceFor(fragment.getActivity()).putInt(minutes, after ? "timer_after" : "timer_before");
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The arguments bundle must be set. Without a root key the whole resource is added; with
        // one, the sub-screen of that key becomes the root.
        String root = getArguments().getString("root", null);
        int preferenceResource = getArguments().getInt("preferenceResource");
        if (root == null) {
            addPreferencesFromResource(preferenceResource);
        } else {
            setPreferencesFromResource(preferenceResource, root);
        }
    }
}
