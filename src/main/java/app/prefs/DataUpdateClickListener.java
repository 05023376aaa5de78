/*
 * Starts a data update when the refresh preference is clicked. It shows a themed horizontal
 * progress dialog, then hands that dialog to a SetupTask run on the AppController's thread pool.
 * The fragment is passed to the task in two of its argument slots.
 */
package app.prefs;

import android.app.ProgressDialog;

import androidx.preference.Preference;

import app.dialogs.ImportProgressDialog;
import app.epg2.AppController;
import app.ui.SetupTask;
import de.zenrotec.dvbc.tv.player.R;

public final class DataUpdateClickListener implements Preference.OnPreferenceClickListener {

    public final DataUpdateFragment fragment;

    public DataUpdateClickListener(DataUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        try {
            ImportProgressDialog progress = new ImportProgressDialog(fragment.getActivity(), R.style.Theme_ZenroTec_Leanback_AlertDialog);
            progress.setTitle(fragment.getActivity().getString(R.string.please_wait));
            progress.setMessage(fragment.getActivity().getString(R.string.starting_dataupdate));
            progress.setIndeterminate(false);
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.show();
            // The dialog just shown is passed to the task together with the value 2 and an empty
            // String array. The executor is the pool AppController returns for index 0.
            new SetupTask(fragment, fragment.getActivity(), fragment, progress, 2).executeOnExecutor(AppController.getInstanceWithContext(fragment.getActivity()).getThreadPool(0), new String[0]);
        } catch (Exception e) {
            // Ignore
        }

        // Runs whether or not building the dialog or starting the task threw, since every
        // exception above is swallowed. Returning true marks the click as handled.
        AppController.loading = false;
        return true;
    }
}
