/*
 * Runs on the dialog's confirm button. It reads and trims the path field, keeps the path in the
 * static lastPath and in the profile preferences, and stores the check box state. It then queues a
 * MovieLocationsUpdateTask with the host activity's task manager.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import app.task.MovieLocationsUpdateTask;
import app.task.TaskManager;
import app.ui.ProfilePreferences;

/** "Add now": stores the default recording path and the update option and reads the paths again. */
public final class PathHandler implements DialogInterface.OnClickListener {
  public final RecordingPathDialog2 dialog;
  public final View view;
  public final CheckBox check;

  public PathHandler(RecordingPathDialog2 dialog, View view, CheckBox check) {
    this.dialog = dialog;
    this.view = view;
    this.check = check;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    String path = dialog.pathField.getText().toString().trim();
    // lastPath is static, so the value outlives this dialog and is shared by every
    // RecordingPathDialog2.
    RecordingPathDialog2.lastPath = path;
    ProfilePreferences.getInstance().putString("edittext_movie_dir", path);
    ProfilePreferences.getInstance().putBoolean("check_autoupdatedirs", check.isChecked());
    TaskManager.getInstanceForActivity(dialog.getHostActivity()).addTask(new MovieLocationsUpdateTask());
  }
}
