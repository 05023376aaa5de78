/*
 * Preference change listener that copies the new boolean into the fragment's liveNumbersOnly field
 * and accepts the change.
 */
package app.prefs;

import androidx.preference.Preference;

/** Keeps the live channels screen's choice of numbered live channels only until the screen saves it. */
public final class ActiveProfileHolder implements Preference.OnPreferenceChangeListener {
    public final LiveChannelFragment fragment;

    public ActiveProfileHolder(LiveChannelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast assumes a two-state preference; any other value type throws ClassCastException.
        fragment.liveNumbersOnly = (Boolean) newValue;
        return true;
    }
}
