/*
 * Checks in the background whether setup can finish, then acts on the result on the UI thread.
 * doInBackground may reload bouquets and channels and then decides whether any events exist. When
 * none exist, it probes the stored internal host. It leaves the outcome in hasChannels and
 * deviceUnreachable, which AsyncTask hands to onPostExecute after doInBackground returns.
 * onPostExecute closes the progress dialog, then either starts the import or shows why setup
 * cannot continue.
 */
package app.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import app.dialogs.ImportProgressDialog;
import app.epg2.AppController;
import app.epg2.DreamEpgConnection;
import app.epg2.EpgManager;
import app.task.EpgCheckTask;
import app.task.TaskManager2;
import app.task.TaskPriority;
import app.ui.ProfilePreferences;
import app.ui.SetupTask;

import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import de.zenrotec.dvbc.tv.player.R;

public final class StartupCheckTask extends AsyncTask {
    public final Activity activity;
    public final DeviceSearchFragment fragment;
    /**
     * May be null, in which case no dismissal happens.
     */
    public final DialogInterface progressDialog;

    /**
     * True when the controller holds at least one event after the optional reload.
     */
    public boolean hasChannels = false;

    /**
     * Computed only when there are no channels. Otherwise it stays false, and the import path
     * never reads it.
     */
    public boolean deviceUnreachable = false;

    public StartupCheckTask(FragmentActivity activity, DeviceSearchFragment step, ProgressDialog progress) {
        fragment = step;
        this.activity = activity;
        this.progressDialog = progress;
    }

    public Object doInBackground(Object[] params) {
        // Outside an active wizard, this clears the active profile's bouquet channels and reloads
        // bouquets and channels from the device before checking. The bouquets are reset both before and after the
        // reload.
        if (!GuidedStepWizardActivity.active) {
            AppController.getInstanceWithContext(this.activity).database.clearBouquetsAndServices(ProfilePreferences.getInstanceFor(activity).getActiveProfileIfOther());
            AppController.getInstanceWithContext(this.activity).resetBouquets();
            EpgManager.getInstance(activity).updateBouquetsAndChannels(this.activity);
            AppController.getInstanceWithContext(this.activity).resetBouquets();
        }

        // Channels are judged by getAllEvents being non-empty. An empty result leads to the
        // reachability probe below.
        if (AppController.getInstanceWithContext(this.activity).getAllEvents().size() > 0)
            hasChannels = true;
        else
            hasChannels = false;

        if (!hasChannels) {
            // Probes the stored internal host, using an empty string when none is set.
            final boolean reachable = DreamEpgConnection.getInstance().isReachable(ProfilePreferences.getInstance().getString2("edittext_host_internal", ""));
            deviceUnreachable = !reachable;
        }

        return null;
    }

    public void onPostExecute(Object _object) {
        try {
            if (progressDialog!=null)
                progressDialog.dismiss();
        } catch (Exception e) {
        }

        final boolean hasChannels = this.hasChannels;
        final boolean deviceUnreachable = this.deviceUnreachable;

        final DeviceSearchFragment step = fragment;

        if (hasChannels) {
            // Last step, we got channels, start import
            ImportProgressDialog importProgress = null;

            try {
                importProgress = new ImportProgressDialog(step.getActivity(), R.style.Theme_ZenroTec_Leanback_AlertDialog);
                importProgress.setTitle(step.getSafeString(R.string.please_wait));
                importProgress.setMessage(step.getSafeString(R.string.starting_dataupdate));
                importProgress.setIndeterminate(false);
                importProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                importProgress.show();

                // The EPG check is queued before the setup task starts.
                // The EPG check starts fresh, as the wizard's own data update does.
                ProfilePreferences.getInstanceFor(step.getActivity()).remove("last_epg_download");
                TaskManager2.getInstance(step.getActivity()).addTask(new EpgCheckTask(TaskPriority.BACKGROUND_MOVE, false));

                // Mode 0 ends the wizard: it starts the home screen and finishes the wizard activity.
                SetupTask setupTask = new SetupTask(step, step.getActivity(), step.getActivity(), importProgress, 0);
                setupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            } catch (Exception e) {
                AppController.logException("Exception in startUpdate()", e);
            }
            // The loading flag is cleared on the import path even when creating the dialog or
            // queueing the tasks threw.
            AppController.loading = false;
        } else {
            // Marks setup as not complete on both failure outcomes.
            ProfilePreferences.getInstanceFor(step.getActivity()).putBoolean("setup_complete", false);

            final AlertDialog.Builder builder = new AlertDialog.Builder(step.getActivity(), R.style.Theme_ZenroTec_Leanback_AlertDialog);

            // The unreachable message lists this device's local IP and the configured host
            // address. Otherwise the generic no-channels message is shown.
            if (deviceUnreachable) {
                builder.setTitle(R.string.notreachable_title);
                builder.setMessage(step.getSafeString(R.string.notreachable_msg) + "\n" + step.getSafeString(R.string.notreachable_device) + ": " + AppController.getLocalIpAddress() + "\n" + step.getSafeString(R.string.notreachable_fritzbox) + ": " + ProfilePreferences.getInstance().getString2("edittext_host_internal", ""));
            } else {
                builder.setTitle(R.string.nochannels_title);
                builder.setMessage(R.string.nochannels_msg);
            }

            // Close has no listener, so it only dismisses the dialog and the search step stays in
            // place.
            builder.setPositiveButton(R.string.close, null);

            final AlertDialog dialog = builder.create();
            try {
                // Failures while showing the dialog are ignored.
                dialog.show();
            } catch (final Exception ex) {
            }
        }

    }


}
