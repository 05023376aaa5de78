/*
 * Runs one of several jobs as an AsyncTask chosen by mode: the background step does the slow work,
 * and the UI-thread step applies the result. Mode 1 loads a bouquet's channels into a spinner
 * adapter, and mode 3 reads the log into a text view. Modes 0, 2 and any other value mark setup
 * complete and refresh picons, then dismiss the progress dialog. The untyped fields link the two
 * steps. The data field holds the activity for setup modes and receives the channels or log text
 * in modes 1 and 3.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import app.dialogs.ImportProgressDialog;
import app.epg2.AppController;
import app.epg2.EpgManager;
import app.prefs.DataUpdateFragment;
import app.locations.FavoritesSpinnerAdapter;
import app.model2.Bouquet;
import app.prefs.DataUpdateFragment;
import app.setup.LogFragment;
import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dvbc.tv.player.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

public final class SetupTask extends AsyncTask
{

    /**
     * finishSetup casts the arguments, so their types must match the mode. Mode 0 needs owner to
     * be a GuidedStepWizardActivity, mode 2 needs target to be a DataUpdateFragment, and any other
     * setup mode needs owner to be a DataUpdateFragment.
     */
    public SetupTask(Object target1, Activity activity1, Object owner1, ImportProgressDialog dialog, int i)
    {
        mode = i;
        target = target1;
        owner = owner1;
        data = activity1;
        extra = dialog;
    }

    /**
     * Runs in mode 1 regardless of the int argument.
     */
    public SetupTask(FavoritesSpinnerAdapter favoritesspinneradapter, Context context, Bouquet bouquet1, int i)
    {
        this(favoritesspinneradapter, context, bouquet1);
    }

    public SetupTask(FavoritesSpinnerAdapter favoritesspinneradapter, Context context, Bouquet bouquet1)
    {
        mode = 1;
        owner = context;
        target = favoritesspinneradapter;
        extra = bouquet1;
    }

    /**
     * container must hold the log text view. data stays null until the background step fills it.
     */
    public SetupTask(LogFragment logFragment, LogFragment owner1, View container)
    {
        mode = 3;
        extra = logFragment;
        owner = owner1;
        target = container;
    }

    /**
     * Called from doInBackground on the background thread. Results and side effects are applied
     * later by finishSetup on the UI thread.
     */
    public final void doSetup() {

        switch (mode) {

            case 0: {
                Activity activity = (Activity) data;
                // setup_complete is written to the profile preferences. When the separate
                // no-backup store exists, it is also written there with a synchronous commit.
                ProfilePreferences.getInstanceFor(activity).putBoolean("setup_complete", true);

                ProfilePreferences.getInstanceFor(activity);
                if (ProfilePreferences.noBackupPrefs != null) {
                    ProfilePreferences.getInstanceFor(activity);
                    SharedPreferences.Editor editor = ProfilePreferences.noBackupPrefs.edit();
                    editor.putBoolean("setup_complete", true);
                    editor.commit();
                }

                // Channel data is rebuilt only when the guided wizard is not active. The active
                // profile's stored bouquets and services are cleared, the bouquets are reset,
                // fresh bouquets and channels are loaded, and the bouquets are reset again.
                if (!GuidedStepWizardActivity.active) {
                    AppController.getInstanceWithContext(activity).database.clearBouquetsAndServices(ProfilePreferences.getInstanceFor(activity).getActiveProfileIfOther());
                    AppController.getInstanceWithContext(activity).resetBouquets();
                    EpgManager.getInstance(activity).updateBouquetsAndChannels(activity);
                    AppController.getInstanceWithContext(activity).resetBouquets();
                }

                // In this mode picons are always deleted and reloaded, with caches cleared both
                // before and after the load.
                AppController.getInstanceWithContext(activity).deletePicons();

                AppController.getInstanceWithContext(activity).clearCaches();

                EpgManager.getInstance(activity).loadPicons(activity);

                AppController.getInstanceWithContext(activity).clearCaches();

                break;
            }

            case 2: {
                Activity activity = (Activity) data;
                ProfilePreferences.getInstanceFor(activity).putBoolean("setup_complete", true);

                ProfilePreferences.getInstanceFor(activity);
                if (ProfilePreferences.noBackupPrefs != null) {
                    ProfilePreferences.getInstanceFor(activity);
                    SharedPreferences.Editor editor = ProfilePreferences.noBackupPrefs.edit();
                    editor.putBoolean("setup_complete", true);
                    editor.commit();
                }

                // only_missingpicons defaults to true. In that case existing picons are kept and
                // only the load runs; when it is false they are deleted first.
                boolean onlyMissing = ProfilePreferences.getInstanceFor(activity).getBoolean2("only_missingpicons", true);

                if (!onlyMissing) {
                    AppController.getInstanceWithContext(activity).deletePicons();
                }

                EpgManager.getInstance(activity).loadPicons(activity);

                AppController.getInstanceWithContext(activity).clearCaches();
                break;
            }

            case 3: {
                String path = AppController.getLogFilePath();
                File file = new File(path);
                String log;
                if (file.exists()) {
                    StringBuilder builder = new StringBuilder();
                    try {
                        // A read failure is caught, so whatever text was read up to that point
                        // still becomes the log.
                        BufferedReader reader = new BufferedReader(new FileReader(file));
                        builder.append("Filename: " + path + "\n");
                        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                            // keep only the text after the "] - " prefix
                            if (line.contains("] - ")) {
                                // Example: "10:00 [main] - started" becomes "started", since the
                                // cut begins at the index of "] - " plus its four characters.
                                line = line.substring(line.indexOf("] - ") + 4);
                            }
                            builder.append(line);
                            builder.append("\n");
                        }
                        reader.close();
                    } catch (Exception e) {

                    }
                    log = builder.toString();
                } else {
                    // With no file, the messages' string form is split into lines: text like "[a,
                    // b]" becomes "a" and "b" on separate lines. Any ", " inside a message is
                    // split the same way.
                    log = AppController.logMessages.toString().replace(", ", "\n").replace("[", "").replace("]", "");
                }
                // The log text replaces data so that finishSetup can show it on the UI thread.
                data = log;
                break;
            }

            default: {
                Activity activity = (Activity) data;
                ProfilePreferences.getInstanceFor(activity).putBoolean("setup_complete", true);

                ProfilePreferences.getInstanceFor(activity);
                if (ProfilePreferences.noBackupPrefs != null) {
                    ProfilePreferences.getInstanceFor(activity);
                    SharedPreferences.Editor editor = ProfilePreferences.noBackupPrefs.edit();
                    editor.putBoolean("setup_complete", true);
                    editor.commit();
                }

                AppController.getInstanceWithContext(activity).deletePicons();

                AppController.getInstanceWithContext(activity).clearCaches();

                EpgManager.getInstance(activity).loadPicons(activity);

                AppController.getInstanceWithContext(activity).clearCaches();
                break;
            }
        }
    }

    /**
     * Called from onPostExecute on the UI thread after doSetup has returned.
     */
    public final void finishSetup() {
        switch (mode) {

            case 0: {
                // Exceptions from dismissing are caught, so the steps below still run.
                try {
                    ((DialogInterface) extra).dismiss();
                } catch (Exception e) {

                }

                GuidedStepWizardActivity activity = (GuidedStepWizardActivity) owner;
                // Sets check_usepicons, posts SETUP_COMPLETE through runDeferred and clears the
                // loading flag before the main screen opens.
                ProfilePreferences.getInstanceFor(activity).putBoolean("check_usepicons", true);
                AppController.getInstanceWithContext(activity).runDeferred(null,
                        "SETUP_COMPLETE");
                AppController.loading = false;

                // Starting the main activity and then finishing the wizard takes the wizard off
                // the back stack.
                activity.startActivity(new Intent(activity, MainActivityTV.class));
                AppController.getInstanceWithContext(activity).clearColorAndTimerCaches();
                activity.finish();

                break;
            }

            case 2: {
                // In mode 2, target must be a DataUpdateFragment. Clearing this flag
                // marks its setup as done.
                Fragment fragment = (DataUpdateFragment) target;
                ProfilePreferences.getInstanceFor(fragment.getActivity()).putBoolean("recommendations_setup_new3", false);

                AppController.getInstanceWithContext(fragment.getActivity()).runDeferred(null,
                        "SETUP_COMPLETE");

                // Unlike the other setup modes, mode 2 stays on the current screen and only
                // dismisses the dialog.
                try {
                    ((DialogInterface) extra).dismiss();
                } catch (Exception e) {

                }
                break;
            }

            // target is the container passed to the mode-3 constructor. The whole log text
            // replaces the view's content.
            case 3:
                ((TextView) ((View) target).findViewById(R.id.textViewLogEntries)).setText((String) data);

                break;

            default: {

                try {
                    ((DialogInterface) extra).dismiss();
                } catch (Exception e) {

                }
                // owner must be a DataUpdateFragment here. Its activity opens the main screen and
                // then finishes.
                DataUpdateFragment fragment = (DataUpdateFragment) owner;
                AppController.log("Start data update", false, false, false);

                ProfilePreferences.getInstanceFor(fragment.getActivity()).putBoolean("check_usepicons", true);
                AppController.getInstanceWithContext(fragment.getActivity()).runDeferred(null,
                        "SETUP_COMPLETE");
                AppController.loading = false;

                fragment.startActivity(new Intent(fragment.getActivity(), MainActivityTV.class));
                fragment.getActivity().finish();

                break;
            }
        }

    }

    /**
     * Mode 1 fetches the bouquet's channels off the UI thread and stores them in data; every other
     * mode runs doSetup. Both branches return null.
     */
    @Override
    public final Object doInBackground(Object aobj[])
    {
        switch (mode) {

            case 1: {
                Void avoid[] = (Void[])aobj;
                data = AppController.getInstanceWithContext((Context) owner).getChannels((Bouquet) extra);
                return null;
            }

            default: {
                String as[] = (String[])aobj;
                doSetup();
                return null;
            }
        }
    }

    @Override
    public final void onPostExecute(Object obj)
    {
        switch (mode) {

            case 1: {
                Void void1 = (Void)obj;
                FavoritesSpinnerAdapter adapter = (FavoritesSpinnerAdapter) target;
                // A null channel list leaves the adapter empty, because it is cleared first.
                List result = (List) data;
                adapter.clear();
                if (result != null)
                    adapter.addAll(result);

                adapter.notifyDataSetChanged();

                break;
            }

            default: {
                // obj is always null because doInBackground returns null, and casting null does
                // not throw.
                Boolean boolean1 = (Boolean)obj;

                finishSetup();
                break;
            }
        }
    }

    @Override
    public final void onPreExecute()
    {
        switch (mode) {

            case 1:

                break;

            default:
                super.onPreExecute();
                break;

        }
    }

    /**
     * Not final, but both steps switch on it, so it must stay unchanged while the task runs.
     */
    public int mode;
    public final Object target;
    public final Object owner;
    public Object data;
    /**
     * Holds the progress dialog for setup modes, the bouquet in mode 1 and the LogFragment in mode
     * 3.
     */
    public final Object extra;
}
