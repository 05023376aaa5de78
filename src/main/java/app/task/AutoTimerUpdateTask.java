/*
 * Reports how an auto-timer refresh ended once the task has run. On success it queues two deferred
 * notifications through AppController. On failure it shows an error dialog, but only when the task
 * was built with refreshFailed set.
 */
package app.task;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import app.ui.DialogClickListener;
import de.zenrotec.dvbc.tv.player.R;

public final class AutoTimerUpdateTask extends AppTask {

	/**
	 * When true, a failed run shows the error dialog; the no-argument background constructor
	 * leaves it false, so its failures stay silent.
	 */
	public boolean refreshFailed;

	public AutoTimerUpdateTask(boolean refreshFailed) {
		super("AutoTimer", TaskPriority.NORMAL);
		this.refreshFailed = refreshFailed;
	}

	public AutoTimerUpdateTask() {
		super("AutoTimer Update", TaskPriority.BACKGROUND);
	}

	@Override
	public final void execute(Activity activity) {
		if (succeeded) {
			AppController.getInstanceWithContext(activity).runDeferred("AutoTimer", "DATA_UPDATE_FINISH_OTHER");
			AppController.getInstanceWithContext(activity).runDeferred("AutoTimer", "AUTOTIMER_DATA_AVAILABLE");
		} else {
			if (refreshFailed) {
				AlertDialog.Builder errorBuilder = new AlertDialog.Builder(activity,
						AppController.getInstanceWithContext(activity).getDialogTheme());
				errorBuilder.setTitle(R.string.autotimer_refresh_failed_title);
				// The inherited detail text is appended on its own line below the localized
				// failure message.
				errorBuilder.setMessage(activity.getString(R.string.autotimer_refresh_failed_msg) + "\n" + detail);
				errorBuilder.setPositiveButton(activity.getString(R.string.close), new DialogClickListener(this, 19));
				AlertDialog errorDialog = errorBuilder.create();
				// Any exception from show() is swallowed, so execute always returns normally.
				try {
					errorDialog.show();
				} catch (Exception ignored) {
					// Ignore
				}
			}
		}
	}
}
