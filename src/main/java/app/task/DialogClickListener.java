/*
 * Handles a dialog button for a pending timer. Action 0 disables the owner's timer and queues the
 * owner as a task; any other action adds it as an offline timer instead.
 */
package app.task;

import android.app.Activity;
import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
   public final int action;
   public final AddTimerTask owner;
   public final Activity activity;

   public DialogClickListener(AddTimerTask owner, Activity activity, int action) {
      this.action = action;
      this.owner = owner;
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      int action = this.action;
      Activity activity = this.activity;
      AddTimerTask owner = this.owner;
      // The button index `which` is ignored, so only the action fixed at construction decides the
      // path.
      switch (action) {
      case 0:
         owner.timer.enabled = false;
         TaskManager.getInstanceForActivity(activity).addTask(owner);
         return;
      default:
         owner.addOfflineTimer(activity);
      }
   }
}
