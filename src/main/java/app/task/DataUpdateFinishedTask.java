/*
 * Runs the follow-up work after a data update, in notifyDataUpdated, which is handed the context.
 * It releases wake locks, clears the background service's running flag and posts a
 * DATA_UPDATE_FINISHED deferred event, in that order. It then optionally sets the power state and
 * switches the active profile, and reschedules alarms last.
 */
package app.task;

import android.content.Context;

import app.epg2.AppController;
import app.epg2.DreamEpgConnection;
import app.logging.Logger2;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.BackgroundService;

public final class DataUpdateFinishedTask extends AppTask {
   /**
    * When true, the finish step also sets the connection's power state to 6.
    */
   public final boolean refreshEpg;
   public final int resultId;

   public DataUpdateFinishedTask(String name, TaskPriority priority, boolean refreshEpg, int resultId) {
      super(name, priority);
      this.refreshEpg = refreshEpg;
      this.resultId = resultId;
   }

   @Override
   public final void notifyDataUpdated(Context context) {
      AppController.log("doAfterTask DataUpdateFinishedTask", false, false, false);
      AppController.getInstanceWithContext(context).releaseWakeLocks();
      BackgroundService.dataUpdateRunning = false;
      AppController.getInstanceWithContext(context).runDeferred("", "DATA_UPDATE_FINISHED");
      if (this.refreshEpg) {
         DreamEpgConnection.getInstance().setPowerState(6);
      }

      // A negative resultId means no profile switch. A value of 0 or more is applied only while
      // the controller does not report the profile as locked.
      int resultId = this.resultId;
      if (resultId >= 0) {
         AppController.getInstanceWithContext(context);
         if (!AppController.profileLocked) {
            ProfilePreferences.getInstanceFor(context).setActiveProfile(resultId);
         }
      }

      // Alarm rescheduling runs last, and any exception here is only logged, so it never reaches
      // the caller.
      try {
         AppController.getInstanceWithContext(context).rescheduleAlarms(null);
      } catch (Exception e) {
         Logger2.logException(e, new StringBuilder("Exception DataUpdateFinishedTask: "), false, false, false);
      }
   }
}
