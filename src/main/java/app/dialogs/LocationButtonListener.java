/*
 * Handles the location buttons of the manage-paths dialog by mode: mode 0 queues a location update
 * task, mode 1 collects the selected locations, and any other mode queues a reinit task. Each
 * branch also clears the helper field of the shared TimerHelper.
 */
package app.dialogs;

import android.view.View;

import app.ui.TimerHelper;
import app.task.PendingNoticeTask;
import app.task.TaskManager;

public final class LocationButtonListener implements View.OnClickListener {
  public final ManagePathsDialog owner;
  public final int mode;

  public LocationButtonListener(ManagePathsDialog owner, int mode) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override
  public void onClick(View view) {
    switch (this.mode) {
      case 0:
        // The refresh button stays disabled until mode 1 of LocationTreeUpdater enables it again,
        // along with the FTP and reinit buttons.
        owner.refreshButton.setEnabled(false);
        TimerHelper.getInstance().helper = null;
        TaskManager.getInstanceForActivity(owner.getHostActivity()).addTask(new PendingNoticeTask("Location Update", null, false, false));
        break;
      case 1:
        owner.getSelectedLocations();
        TimerHelper.getInstance().helper = null;
        break;
      default:
        owner.reinitButton.setEnabled(false);
        TimerHelper.getInstance().helper = null;
        // Differs from the update in mode 0 only by the task name and the true third argument.
        TaskManager.getInstanceForActivity(owner.getHostActivity()).addTask(new PendingNoticeTask("Location Reinit", null, true, false));
        break;
    }
  }
}
