/*
 * Opens the ExtendedPropertyBase screen with the Settings extra set to true when the admin
 * preference is clicked, starting it through the fragment with its hosting activity as context.
 */
package de.zenrotec.dreamepg;

import android.content.Intent;
import android.preference.Preference;

import app.ui.ExtendedPropertyBase;

public final class AdminActivityOpenClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public AdminActivityOpenClickListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent profileIntent = new Intent(this.fragment.getActivity(), (Class<?>) ExtendedPropertyBase.class);
        profileIntent.putExtra("Settings", true);
        this.fragment.startActivity(profileIntent);
        // Returning true tells the preference framework that the click was consumed.
        return true;
    }
}
