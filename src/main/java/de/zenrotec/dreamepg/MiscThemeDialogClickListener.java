/*
 * On a click, opens CustomSearchDialog2 in the fragment's manager under the tag
 * fragment_theme_dialog.
 */
package de.zenrotec.dreamepg;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.preference.Preference;

import app.dialogs.CustomSearchDialog2;

public final class MiscThemeDialogClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MiscPreferenceFragment fragment;

    public MiscThemeDialogClickListener(SettingsActivity.MiscPreferenceFragment misc) {
        this.fragment = misc;
    }

    @Override
    // android.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        FragmentManager fm = this.fragment.getFragmentManager();
        DialogFragment gd = new CustomSearchDialog2();
        try {
            gd.show(fm, "fragment_theme_dialog");
            // The click counts as handled whether show succeeds or throws; the exception is
            // swallowed.
            return true;
        } catch (Exception e) {
            return true;
        }
    }
}
