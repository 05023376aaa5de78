/*
 * Opens ChromecastActivity from the Chromecast settings screen when its preference is clicked,
 * passing the boolean extra Settings set to true and reporting the click as handled.
 */
package de.zenrotec.dreamepg;

import android.content.Intent;
import android.preference.Preference;

import ui.ChromecastActivity;

public final class ChromecastSettingsClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.ChromecastPreferenceFragment fragment;

    public ChromecastSettingsClickListener(SettingsActivity.ChromecastPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(fragment.getActivity(), ChromecastActivity.class);
        intent.putExtra("Settings", true);
        fragment.startActivity(intent);
        return true;
    }
}
