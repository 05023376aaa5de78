/*
 * Carries out one debug action, chosen by the action id fixed at construction, for a button of
 * DebugDialog. Id 0 copies the app database file to a downloads output. Id 1 clears the stored
 * HbbTV update markers and queues two HbbTvUpdateTask runs. Id 2 queues an EpgCheckTask, and id 3
 * deletes EPG data and its sync keys. Any other id toggles the expertMode preference. Ids 0 and 1
 * use the owner's activity2 field, while the others go through getActivity or getHostActivity.
 */
package app.dialogs;

import android.view.View;
import android.widget.Toast;

import app.epg2.AppController;
import app.store.PrefsBackup;
import app.task.EpgCheckTask;
import app.task.HbbTvUpdateTask;
import app.task.TaskManager;
import app.task.TaskManager2;
import app.task.TaskPriority;
import app.ui.ProfilePreferences;
import util.FadeCallback;

import de.zenrotec.dreamepg.MainFragmentTV;

import java.io.File;
import java.io.OutputStream;

public final class DebugButtonListener implements View.OnClickListener
{
    public final int actionId;
    public final DebugDialog owner;

    public DebugButtonListener(DebugDialog owner, int actionId)
    {
        this.actionId = actionId;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view)
    {
        int id = this.actionId;
        DebugDialog dialog2 = this.owner;
        switch(id)
        {
            case 0:
                // When checkStoragePermission returns false, the copy is skipped and no toast is
                // shown.
                AppController c = AppController.getInstanceWithContext(dialog2.activity2);
                if (c.checkStoragePermission(dialog2.activity2))
                {
                    // The output is named like the backup file, with ".bkp" replaced by ".db".
                    OutputStream outputStream = PrefsBackup.openDownloadsOutput(dialog2.activity2, AppController.getBackupFileName().replace(".bkp", ".db"));
                    try
                    {
                        File f = new File("/data/data/" + dialog2.activity2.getPackageName() + "/databases/database.db");
                        FadeCallback.copyFile(f, outputStream);
                        outputStream.close();
                    } catch (Exception e)
                    {
                        // Failures while copying or closing are logged and not rethrown, so
                        // execution still continues to the toast below.
                        AppController.logException("Exception", e);
                    }
                    Toast.makeText(dialog2.activity2, "Database successfully copied to external storage: " + AppController.getInstanceWithContext(dialog2.activity2).getDownloadPath() , Toast.LENGTH_LONG).show();
                }

                break;
            case 1:
                // Both markers are set to empty strings before the tasks are queued: one
                // HbbTvUpdateTask with true, then one with false.
                ProfilePreferences.getInstanceFor(dialog2.activity2).putString("last_hbbtv_update", "");
                ProfilePreferences.getInstanceFor(dialog2.activity2).putString("hbbtv_update", "");
                TaskManager.getInstanceForActivity(dialog2.activity2).addTask(new HbbTvUpdateTask(true));
                TaskManager.getInstanceForActivity(dialog2.activity2).addTask(new HbbTvUpdateTask(false));
                break;
            case 2:
                // This action uses TaskManager2 with BACKGROUND_MOVE priority, while the other
                // task actions go through TaskManager.
                TaskManager2.getInstance(dialog2.getActivity()).addTask(new EpgCheckTask(TaskPriority.BACKGROUND_MOVE, false));
                break;
            case 3:
                AppController.getInstanceWithContext(dialog2.getHostActivity()).database.deleteEpgData();
                ProfilePreferences.getInstanceFor(dialog2.getHostActivity()).remove("LAST_EPG_SYNC");
                ProfilePreferences.getInstanceFor(dialog2.getHostActivity()).remove("last_epg_download");
                String activeProfileName = MainFragmentTV.activeProfileName;

                break;
            default:
                // Reads the current flag, with a default of false, and stores its inverse, so the
                // first press on a fresh profile turns expert mode on.
                ProfilePreferences.getInstanceFor(dialog2.getHostActivity()).putBoolean("expertMode", !ProfilePreferences.getInstanceFor(dialog2.getHostActivity()).getBoolean2("expertMode", false));

        }

    }
}
