/*
 * On a click, opens CustomSearchDialog with no search filter, tagged fragment_search_dialog in the
 * fragment's manager.
 */
package de.zenrotec.dreamepg;

import android.app.FragmentManager;
import android.preference.Preference;

import app.dialogs.CustomSearchDialog;

public final class MiscSearchDialogClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MiscPreferenceFragment fragment;

    public MiscSearchDialogClickListener(SettingsActivity.MiscPreferenceFragment misc) {
        this.fragment = misc;
    }

    @Override
    // android.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        FragmentManager fm = this.fragment.getFragmentManager();
        CustomSearchDialog gd = new CustomSearchDialog();
        try {
            // The filter is cleared before show, so the dialog starts unfiltered.
            gd.searchFilter = null;
            gd.show(fm, "fragment_search_dialog");
            // The click counts as handled on both paths; an exception from show is swallowed.
            return true;
        } catch (Exception e) {
            return true;
        }
    }
}
