/*
 * Handles the positive answer to a failed-timer dialog by retrying in one of two ways chosen by
 * mode; the pressed button index is not looked at.
 */
package app.task;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Yes to a failed timer: mode 0 (VPS was refused) adds the timer again without VPS, mode 1 (the
 * receiver is offline) keeps it as an offline timer.
 */
public final class TimerDialogClickListener implements DialogInterface.OnClickListener {
	public final AddTimerTask task;
	public final Activity activity;
	public final int mode;

	public TimerDialogClickListener(AddTimerTask task, Activity activity, int mode) {
		this.task = task;
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Mode 0 clears paused on the same timer and queues a fresh AddTimerTask for it; every
		// other mode value goes to addOfflineTimer.
		if (mode == 0) {
			task.timer.paused = false;
			TaskManager.getInstanceForActivity(activity).addTask(new AddTimerTask(task.timer));
		} else {
			task.addOfflineTimer(activity);
		}
	}
}
