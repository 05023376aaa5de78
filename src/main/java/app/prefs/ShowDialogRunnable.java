package app.prefs;

import androidx.preference.Preference;

/** Keeps the live channels screen's choice of recommendations until the screen saves it. */
public final class ShowDialogRunnable implements Preference.OnPreferenceChangeListener {
    public final LiveChannelFragment fragment;

    public ShowDialogRunnable(LiveChannelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        fragment.recommendations = (Boolean) newValue;
        return true;
    }
}
