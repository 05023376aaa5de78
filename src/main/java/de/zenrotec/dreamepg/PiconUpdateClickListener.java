/*
 * Starts a picon refresh from the picon settings screen. It first turns on the check_usepicons
 * profile setting. In premium mode it then clears the AppController caches and queues one
 * PiconTask per bouquet on the activity's TaskManager. Otherwise it shows either a notice that
 * picon downloads are unavailable or PiconUpdateDialog. Only this second path ends by firing the
 * deferred VIEWSETTINGS_CHANGED event, because the premium branch returns early.
 */
package de.zenrotec.dreamepg;

import java.util.List;

import app.dialogs.DismissClickListener;

import android.app.FragmentManager;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.dialogs.PiconUpdateDialog;
import app.epg2.AppController;
import app.model2.Bouquet;
import app.task.PiconTask;
import app.task.TaskManager;
import app.ui.ProfilePreferences;

import de.zenrotec.dvbc.tv.player.R;

import java.util.ArrayList;

public final class PiconUpdateClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.PiconPreferenceFragment fragment;

    public PiconUpdateClickListener(SettingsActivity.PiconPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The setting is written only when it currently reads false, so an already enabled value
        // is left as it is.
        if (!ProfilePreferences.getInstanceFor(fragment.getActivity()).getBoolean2("check_usepicons", false)) {
            ProfilePreferences.getInstanceFor(fragment.getActivity()).putBoolean("check_usepicons", true);
        }

        if (AppController.getInstanceWithContext(fragment.getActivity()).isPremiumMode()) {
            AppController.getInstanceWithContext(fragment.getActivity()).clearCaches();
            List<Bouquet> bouquetList = AppController.getInstanceWithContext(fragment.getActivity()).getBouquets();
            // Each bouquet gets its own task named after its title. With an empty bouquet list
            // nothing is queued, but the method still returns false.
            for (Bouquet b : bouquetList) {
                PiconTask piconTask = new PiconTask("Picon Download bouquet " + b.title, b);
                TaskManager.getInstanceForActivity(fragment.getActivity()).addTask(piconTask);
            }
            return false;
        } else {
            // The notice appears only when ftp_disabled is true and download_picons is false. With
            // the defaults (false and true), or with ftp_disabled true and download_picons still
            // true, the dialog path is taken.
            if (ProfilePreferences.getInstanceFor(fragment.getActivity()).getBoolean2("ftp_disabled", false) && !ProfilePreferences.getInstanceFor(fragment.getActivity()).getBoolean2("download_picons", true)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), AppController.getInstanceWithContext(fragment.getActivity()).getDialogTheme());
                builder.setMessage(fragment.getResources().getText(R.string.picons_ftp_disabled));
                builder.setNeutralButton(R.string.ok, new DismissClickListener(0));
                builder.show();
            } else {
                FragmentManager fm = fragment.getFragmentManager();
                PiconUpdateDialog editNameDialogFragment = new PiconUpdateDialog();
                editNameDialogFragment.activity = fragment.getActivity();
                // Exceptions from show are swallowed, so a failure here still falls through to the
                // VIEWSETTINGS_CHANGED event below.
                try {
                    editNameDialogFragment.show(fm, "fragment_piconupdate_dialog");
                } catch (Exception e) {
                }
            }
        }

        AppController.getInstanceWithContext(fragment.getActivity()).runDeferred(null, "VIEWSETTINGS_CHANGED");
        return false;
    }
}
