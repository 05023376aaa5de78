/*
 * Preference change listener that copies the new boolean into the fragment's liveSync field and
 * accepts the change.
 */
package app.prefs;

import androidx.preference.Preference;

/** Keeps the live channels screen's choice of live channel sync until the screen saves it. */
public final class LiveSyncChangeListener implements Preference.OnPreferenceChangeListener {
    public final LiveChannelFragment fragment;

    public LiveSyncChangeListener(LiveChannelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast assumes a two-state preference; any other value type throws ClassCastException.
        fragment.liveSync = (Boolean) newValue;
        return true;
    }
}
