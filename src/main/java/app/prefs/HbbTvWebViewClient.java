/*
 * Preference change listener that copies the new boolean into the fragment's watchNextService
 * field and accepts the change.
 */
package app.prefs;

import androidx.preference.Preference;

/** Keeps the live channels screen's choice of the watch-next service until the screen saves it. */
public final class HbbTvWebViewClient implements Preference.OnPreferenceChangeListener {
    public final LiveChannelFragment fragment;

    public HbbTvWebViewClient(LiveChannelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast assumes a two-state preference; any other value type throws ClassCastException.
        fragment.watchNextService = (Boolean) newValue;
        return true;
    }
}
