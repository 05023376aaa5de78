/*
 * Runnable that shows a download-failed alert with the given message and a close button, themed
 * through AppController. The caller decides which thread runs it.
 */
package app.task;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import de.zenrotec.dvbc.tv.player.R;

public final class DownloadFailedRunnable implements Runnable {

	public final Activity activity;

	public final String message;

	public DownloadFailedRunnable(Activity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public final void run() {
		AlertDialog.Builder errorBuilder = new AlertDialog.Builder(activity,
				AppController.getInstanceWithContext(activity).getDialogTheme());
		errorBuilder.setTitle(R.string.download_failed_title);
		errorBuilder.setMessage(message);
		// The close button has a null listener, so pressing it only dismisses the dialog.
		errorBuilder.setNegativeButton(R.string.close, null);
		AlertDialog errorDialog = errorBuilder.create();
		// Errors from show() are swallowed, so a failed display never propagates to whoever ran
		// this.
		try {
			errorDialog.show();
		} catch (Exception ignored) {
			// Ignore
		}
	}
}
