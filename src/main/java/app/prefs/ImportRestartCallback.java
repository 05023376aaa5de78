/*
 * Acts on a backup dialog's buttons, and only the positive button does anything. For an import, it
 * sets which data groups a PrefsBackup restores, based on flags read from the AppController, then
 * restores and either restarts or reports the missing file. The fragment supplies the activity for
 * every call and the export routine.
 */
package app.prefs;

import android.app.Dialog;

import app.dialog.DialogCallback;
import app.dialog.MessageDialogFragment;
import app.epg2.AppController;
import app.store.PrefsBackup;
import de.zenrotec.dreamepg.settings.SettingsMoreFragment;
import de.zenrotec.dvbc.tv.player.R;

/**
 * Dialog callback for settings backup. On the positive button, requestCode 0 exports and any other
 * code imports, then restarts.
 */
public final class ImportRestartCallback implements DialogCallback {
    /**
     * Set by whoever builds the callback. Only 0 is singled out; every other value takes the
     * import path.
     */
    public final int requestCode;
    public final SettingsMoreFragment fragment;

    public ImportRestartCallback(SettingsMoreFragment fragment, int requestCode) {
        this.requestCode = requestCode;
        this.fragment = fragment;
    }

    @Override
    public final void onNegative(Dialog dialog) {

    }

    @Override
    public final void onPositive(Dialog dialog) {
        switch (requestCode) {
            case 0:
                fragment.exportSettings();
                break;

            default:
                // The backup is read from the file named by AppController.getBackupFileName(), and
                // preferences are always restored.
                final PrefsBackup store = new PrefsBackup(AppController.getBackupFileName());

                store.prefsEnabled = true;

                // Traced for an IPTV backend with featureX false: bouquets follow premium mode,
                // default services and downloads follow flagU, movies are on, and locations end up
                // off.
                store.bouquetsEnabled = AppController.getInstanceWithContext(fragment.getActivity()).featureX || AppController.getInstanceWithContext(fragment.getActivity()).isPremiumMode();

                store.defaultServicesEnabled = AppController.getInstanceWithContext(fragment.getActivity()).flagU;

                store.downloadsEnabled = AppController.getInstanceWithContext(fragment.getActivity()).flagU;

                store.moviesEnabled = AppController.getInstanceWithContext(fragment.getActivity()).isIptvBackend || AppController.getInstanceWithContext(fragment.getActivity()).featureX;

                store.locationsEnabled = true;

                // Locations are switched off when any of featureX, the IPTV backend or the TVH
                // backend is set, so they are restored only when all three are false.
                if (AppController.getInstanceWithContext(fragment.getActivity()).featureX || AppController.getInstanceWithContext(fragment.getActivity()).isIptvBackend || AppController.getInstanceWithContext(fragment.getActivity()).isTvhBackend) {
                    store.locationsEnabled = false;
                }

                boolean success = store.restorePreferences(fragment.getActivity());

                // Restart completely
                if (success) {
                    // The restart is queued before the activity finishes.
                    AppController.getInstanceWithContext(fragment.getActivity()).runDeferred(null, "RESTART_ACTIVITY");
                    fragment.getActivity().finish();
                } else {
                    // The message replaces "%s" with the download path followed by the backup file
                    // name.
                    MessageDialogFragment.showWithStrings(
                            fragment.getActivity(), fragment.getActivity().getString(R.string.import_notfound_title),
                            fragment.getActivity().getString(R.string.import_notfound_msg).replace("%s", AppController.getInstanceWithContext(fragment.getActivity()).getDownloadPath() + AppController.getBackupFileName()),
                            fragment.getActivity().getString(R.string.ok),
                            null,
                            null,
                            null
                    );
                }
                break;
        }
    }

    @Override
    public final void onDismissed() {

    }

    @Override
    public final void onNeutral() {

    }
}
