/*
 * Asks for storage permission with request code 680 when the import preference is clicked. It
 * queues the deferred import step at once if the request call returns true.
 */
package app.prefs;

import androidx.preference.Preference;

import app.epg2.AppController;

public final class ImportPermissionClickListener implements Preference.OnPreferenceClickListener {

    public final MainSettingsFragment fragment;

    public ImportPermissionClickListener(MainSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // When it returns false nothing more happens here, and the click is still reported as
        // handled.
        if (AppController.getInstanceWithContext(fragment.getActivity()).requestStoragePermission(fragment.getActivity(), 680)) {
            AppController.getInstanceWithContext(fragment.getActivity()).runDeferred(true, "PERMISSION_WRITE_RESULT_IMPORT");
        }
        return true;
    }
}
