package app.prefs;

import androidx.preference.Preference;

/** Keeps the live channels screen's choice of watch-next for movies until the screen saves it. */
public final class ButtonClickListener implements Preference.OnPreferenceChangeListener {
    public final LiveChannelFragment fragment;

    public ButtonClickListener(LiveChannelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        fragment.watchNextMovie = (Boolean) newValue;
        return true;
    }
}
