/*
 * Turns the selected autoplay channel value into its display name through two parallel lists. It
 * stores the name under autoplay_channel_name and shows it as the summary.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.ui.ProfilePreferences;

import java.util.ArrayList;
import java.util.List;

public final class MiscAutoplayChannelChangeListener implements Preference.OnPreferenceChangeListener {
    /**
     * Display names; index i lines up with index i of channelValues.
     */
    public final List channelNames;
    public final List channelValues;
    public final CustomListPreferenceCompat listPreference;
    public final SettingsActivity.MiscPreferenceFragment fragment;

    public MiscAutoplayChannelChangeListener(SettingsActivity.MiscPreferenceFragment misc, ArrayList arrayList, ArrayList arrayList2, CustomListPreferenceCompat customListPreferenceCompat) {
        this.fragment = misc;
        this.channelNames = arrayList;
        this.channelValues = arrayList2;
        this.listPreference = customListPreferenceCompat;
    }

    @Override
    // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        try {
            // indexOf returns the first equal value. With values ["10","20"] and names
            // ["One","Two"], choosing "20" gives index 1 and stores "Two". An unknown value gives
            // -1, so get throws; the catch then accepts the change without storing a name.
            ProfilePreferences.getInstanceFor(this.fragment.getActivity()).putString("autoplay_channel_name", (String) this.channelNames.get(this.channelValues.indexOf(obj)));
            // The summary is read back from the profile rather than taken from the list.
            this.listPreference.setSummary(ProfilePreferences.getInstanceFor(this.fragment.getActivity()).getString2("autoplay_channel_name", ""));
            return true;
        } catch (Exception e) {
            return true;
        }
    }
}
