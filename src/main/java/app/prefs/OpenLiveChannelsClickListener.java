/*
 * Click listener that calls the live channels screen's showMaxBouquetsWarning with true and
 * reports the click as handled.
 */
package app.prefs;

import androidx.preference.Preference;

/** Launches the live channels app, after the warning about several bouquets if it applies. */
public final class OpenLiveChannelsClickListener implements Preference.OnPreferenceClickListener {
    public final LiveChannelFragment fragment;

    public OpenLiveChannelsClickListener(LiveChannelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.showMaxBouquetsWarning(true);
        return true;
    }
}
