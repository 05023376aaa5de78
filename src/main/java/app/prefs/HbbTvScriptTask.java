/*
 * Preference change listener that copies the new boolean into the fragment's
 * watchNextIgnoreProtected field and accepts the change.
 */
package app.prefs;

import androidx.preference.Preference;

/** Keeps the live channels screen's choice of leaving protected services out of watch-next until the screen saves it. */
public final class HbbTvScriptTask implements Preference.OnPreferenceChangeListener {
    public final LiveChannelFragment fragment;

    public HbbTvScriptTask(LiveChannelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast assumes a two-state preference; any other value type throws ClassCastException.
        fragment.watchNextIgnoreProtected = (Boolean) newValue;
        return true;
    }
}
