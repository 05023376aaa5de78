/*
 * Positive-button handler of RecordingPathDialog2 that saves the folder options and the typed
 * path, then either adds the folder at once or queues an FTP scan. The three check boxes go to
 * ProfilePreferences first. The path is stored in the static RecordingPathDialog2.lastPath, which
 * RecordingPathDialog reads again when a folder event arrives with no value. If symlinks or
 * subfolders are requested while FTP is off, the folder is added without scanning and a notice
 * recommends FTP. With FTP on, a PendingNoticeTask is queued instead.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import app.task.PendingNoticeTask;
import app.task.TaskManager;
import app.ui.DialogClickListener;
import app.ui.ProfilePreferences;

import de.zenrotec.dvbc.tv.player.R;

public final class LocationSaveClickListener implements DialogInterface.OnClickListener {
    public final RecordingPathDialog2 owner;
    public final View view;
    public final CheckBox autoUpdateBox;

    public LocationSaveClickListener(RecordingPathDialog2 owner, View view, CheckBox autoUpdateBox) {
        this.owner = owner;
        this.view = view;
        this.autoUpdateBox = autoUpdateBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Save global preferences

        CheckBox checkBoxSymlinks = view
                .findViewById(R.id.checkBoxSymlinks);
        CheckBox checkBoxSubdirs = view
                .findViewById(R.id.checkBoxSubdirs);
        // These preferences are saved on every click, whichever branch runs below.
        ProfilePreferences.getInstanceFor(owner.getHostActivity()).putBoolean(
                "follow_symlinks", checkBoxSymlinks.isChecked());
        ProfilePreferences.getInstanceFor(owner.getHostActivity()).putBoolean(
                "include_subdirs", checkBoxSubdirs.isChecked());
        ProfilePreferences.getInstanceFor(owner.getHostActivity()).putBoolean(
                "check_autoupdatedirs",
                autoUpdateBox.isChecked());

        // lastPath is static, so the most recent save overwrites it for every dialog instance.
        RecordingPathDialog2.lastPath = owner.pathField.getText().toString();

        // A relative entry such as "movie" becomes "/movie" in the field, and lastPath is re-read
        // from the field so both hold the same text.
        if (!RecordingPathDialog2.lastPath.startsWith("/")) {
            // Automatically fix the path
            owner.pathField.setText("/" + RecordingPathDialog2.lastPath);
            RecordingPathDialog2.lastPath = owner.pathField.getText().toString();

        }

        // The FTP setting matters only when symlinks or subfolders are wanted. ftp_disabled
        // defaults to true only when the controller's ftpDisabledDefault is set and use_receiver
        // is false.
        if (checkBoxSymlinks.isChecked() || checkBoxSubdirs.isChecked()) {
            // Check FTP setting
            if (ProfilePreferences
                    .getInstanceFor(owner.getActivity()).getBoolean2(
                            "ftp_disabled",
                            AppController.getInstanceWithContext(owner.getHostActivity()).ftpDisabledDefault
                                    && !ProfilePreferences
                                    .getInstanceFor(owner.getHostActivity())
                                    .getBoolean2("use_receiver", false))) {

                // Just save them and don't scan

                AppController.getInstanceWithContext(owner.getHostActivity())
                        .addTrashDirectory(owner.pathField.getText().toString());

                // Populate
                AppController.getInstanceWithContext(owner.getHostActivity()).reloadLocations(false);
                // Signals LOCATIONS_FOLDER_FINISHED with the value 1 to listeners such as
                // RecordingPathDialog.
                AppController.getInstanceWithContext(owner.getHostActivity()).runDeferred(
                        1,
                        "LOCATIONS_FOLDER_FINISHED");

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(owner.getHostActivity(), AppController.getInstanceWithContext(owner.getHostActivity()).getDialogTheme());
                alertDialogBuilder.setTitle(R.string.ftp_recommended);
                alertDialogBuilder.setMessage(owner.getResources().getText(R.string.folder_ftp_disabled));
                // Action code 12 tells the shared DialogClickListener how to react to OK.
                alertDialogBuilder.setNeutralButton(R.string.ok, new DialogClickListener(this, 12));
                // If create or show throws, the notice is skipped, but the folder has already been
                // added.
                try {
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } catch (Exception e) {
                    // Ignore
                }
            } else {

                // With FTP usable, listeners are told a search started, and the path goes to a
                // PendingNoticeTask queued on the activity's TaskManager.
                AppController.getInstanceWithContext(owner.getHostActivity()).runDeferred(
                        null,
                        "LOCATIONS_DATA_SEARCH_STARTED");

                PendingNoticeTask buyTask = new PendingNoticeTask(
                        "Location Update FTP", owner.pathField.getText()
                        .toString(), false, false);
                TaskManager.getInstanceForActivity(owner.getHostActivity())
                        .addTask(buyTask);
            }

        } else {

            // Without symlinks or subfolders, the folder is added and announced as in the
            // FTP-disabled branch, but no notice is shown.
            AppController.getInstanceWithContext(owner.getHostActivity())
                    .addTrashDirectory(owner.pathField.getText().toString());

            // Populate
            AppController.getInstanceWithContext(owner.getHostActivity()).reloadLocations(false);
            AppController.getInstanceWithContext(owner.getHostActivity()).runDeferred(
                    1,
                    "LOCATIONS_FOLDER_FINISHED");

        }
    }
}
