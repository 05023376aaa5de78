/*
 * Runs one of two background jobs on an AsyncTask, and each constructor fixes which one through
 * mode. In mode 0 the worker thread asks AppController to build the location tree. The main thread
 * then copies the two result lists into the owning LocationTree and posts
 * LOCATIONS_TREE_DATA_AVAILABLE. In mode 1 the worker thread runs a backup export or import
 * through BackupBase, and the main thread closes the progress dialog and shows a success or
 * failure dialog. The fields target, owner, payload and success hold different types and meanings
 * in each mode, so every cast depends on which constructor built the task.
 */
package app.locations;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dvbc.tv.player.R;

import java.util.List;

import app.ui.ProfilePreferences;
import app.epg2.AppController;
import app.store.BackupBase;
import app.imports.DismissListener;
import app.imports.ImportDialogState;

// Mode 0 loads the location tree, mode 1 runs a backup export or import.
public final class DataLoadTask extends AsyncTask {
    /**
     * 0 for the location tree load and 1 for backup work; both overridden steps switch on it, and
     * any value other than 0 takes the backup path.
     */
    public int mode;
    /**
     * Mode 0: the Context handed to AppController for buildLocationTree. Mode 1: the
     * ImportDialogState that doInBackground reads.
     */
    public final Object target;
    /**
     * Input in mode 0, where it is the sort flag passed to buildLocationTree; output in mode 1,
     * where it is false until doInBackground stores the export or import result.
     */
    public boolean success;
    /**
     * Mode 0: the Object[] from buildLocationTree, written on the worker thread and read in
     * onPostExecute. Mode 1: the ImportDialogState that onPostExecute uses for dialogs.
     */
    public Object payload;
    /**
     * Mode 0: the LocationTree that receives the lists. Mode 1: the BackupBase that performs the
     * export or import.
     */
    public final Object owner;

    /**
     * The int argument is not read; this only delegates to the three-argument mode 0 constructor.
     */
    public DataLoadTask(LocationTree target, Context context, boolean value, int unused) {
        this(target, context, value);
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch (mode) {
            case 0:
                // The tree result reaches onPostExecute through payload, not through the AsyncTask
                // result, which stays null.
                payload = AppController.getInstanceWithContext((Context) target).buildLocationTree(success);
                return null;
            default:
                ImportDialogState importDialogState = (ImportDialogState)
                                                      target;

                // exportMode picks the direction, and success keeps whatever exportBackup or
                // importBackup returns.
                if (importDialogState.exportMode) {
                    success =
                            ((BackupBase) this.owner).exportBackup(importDialogState.activity);
                }
                else {
                    success =
                            ((BackupBase) this.owner).importBackup(importDialogState.activity);
                }

                return null;
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (mode) {
            case 0: {
                LocationTree locationTree = (LocationTree) owner;
                Object[] results = (Object[]) payload;
                // Index 0 holds the tree and index 1 the flat entry list, the same layout
                // LocationTree's synchronous constructor reads.
                locationTree.tree = (List) results[0];
                locationTree.entries = (List) results[1];
                // Posted only after both lists are assigned, so listeners reacting to this event
                // see filled lists.
                AppController.getInstanceWithContext(locationTree.context).runDeferred(null, "LOCATIONS_TREE_DATA_AVAILABLE");
                return;
            }
            default:
                break;
        }

        // Reached only in mode 1; this is the second constructor argument, which need not be the
        // same object as target read in doInBackground.
        ImportDialogState importDialogState = (ImportDialogState)
                                              payload;

        boolean success = this.success;

        // Dismissed before any result dialog; an exception from dismiss is swallowed so the result
        // dialog is still attempted.
        Dialog progressDialog = importDialogState.progressDialog;
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            }
            catch (Exception ex) {}
        }

        if (importDialogState.exportMode) {
            if (success) {
                Activity activity = importDialogState.activity;
                String title = activity.getString(R.string.export_success_title);
                // The placeholder is replaced with nothing, so the message shows no inserted
                // value.
                String message = activity.getString(R.string.export_success_msg).replace("%s", "");

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity,
                                                                                 AppController.getInstanceWithContext(activity).getDialogTheme());

                alertDialogBuilder.setTitle(title);
                alertDialogBuilder
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, null);

                Dialog dialog = alertDialogBuilder.create();

                // A failure to show the dialog, for instance after the activity has finished, is
                // ignored.
                try {
                    dialog.show();
                }
                catch (Exception ex) {}
            }
            else {
                AppController.getInstanceWithContext(importDialogState.activity)
                                      .showMessageDialog(R.string.
                        export_failed_title,
                                                         R.string.
                        export_failed_msg,
                                                         AppController.
                                                                 getInstanceWithContext(importDialogState.
                                                                         activity).
                                                         getDialogTheme(),
                                                         importDialogState.activity);
            }
        }
        else {
            if (success) {
                // Setup is marked complete and the activity restarted to restartTarget only in
                // premium mode; otherwise only the success dialog follows.
                if (AppController.getInstanceWithContext(importDialogState.activity).isPremiumMode()) {
                    // Setup is now complete
                    ProfilePreferences.getInstanceFor(importDialogState.activity).putBoolean("setup_complete",
                                  true);

                    // The flag is also written to noBackupPrefs when that store exists; apply()
                    // saves it asynchronously.
                    if (ProfilePreferences.getInstanceFor(importDialogState.activity).noBackupPrefs != null) {
                        SharedPreferences.Editor e = ProfilePreferences.getInstanceFor(importDialogState.activity).noBackupPrefs.edit();
                        e.putBoolean("setup_complete",
                               true);
                        e.apply();
                    }

                    AppController.restartToActivity(importDialogState.activity,
                                                     importDialogState.restartTarget);
                }

                // With a dismiss action, closing the dialog runs a DismissListener built from this
                // state and 1; otherwise a message variant without a listener is shown.
                if (importDialogState.hasDismissAction) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(importDialogState.activity,
                                                                                     AppController.getInstanceWithContext(importDialogState.activity).getDialogTheme());

                    alertDialogBuilder.setTitle(R.string.import_success_title);
                    alertDialogBuilder
                            .setMessage(R.string.import_success_msg)
                            .setPositiveButton(R.string.ok, null);

                    alertDialogBuilder.setOnDismissListener(new DismissListener(importDialogState, 1));

                    AlertDialog alertDialog = alertDialogBuilder.create();

                    try {
                        alertDialog.show();
                    }
                    catch (Exception ex) {}

                }
                else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(importDialogState.activity,
                                                                                     AppController.getInstanceWithContext(importDialogState.activity).getDialogTheme());

                    alertDialogBuilder.setTitle(R.string.import_success_title);
                    alertDialogBuilder
                            .setMessage(R.string.import_success_msg_no)
                            .setPositiveButton(R.string.ok, null);

                    AlertDialog alertDialog = alertDialogBuilder.create();

                    try {
                        alertDialog.show();
                    }
                    catch (Exception ex) {}
                }

            }
            else {
                AppController.getInstanceWithContext(importDialogState.activity)
                                      .showMessageDialog(R.string.
                        import_failed_title,
                                                         R.string.
                        import_failed_msg,
                                                         AppController.
                                                                 getInstanceWithContext(importDialogState.
                                                                         getActivity()).
                                                         getDialogTheme(),
                                                         importDialogState.activity);
            }
        }
    }

    @Override
    public final void onPreExecute() {
        // Mode 0 does nothing before running; other modes call the base AsyncTask implementation.
        switch (mode) {
            case 0:
                break;
            default:
                super.onPreExecute();
                break;
        }
    }

    /**
     * Mode 0: owner is the LocationTree to fill, target is the Context for AppController, and
     * value is the sort flag carried in success.
     */
    public DataLoadTask(LocationTree target, Context context, boolean value) {
        super();
        mode = 0;
        this.owner = target;
        this.target = context;
        success = value;
    }

    /**
     * Mode 1: target is read on the worker thread, importDialogState is kept in payload for the
     * main thread, owner does the backup work, and success starts false.
     */
    public DataLoadTask(ImportDialogState target, ImportDialogState importDialogState, BackupBase owner) {
        super();
        mode = 1;
        this.target = target;
        success = false;
        payload = importDialogState;
        this.owner = owner;
    }
}
