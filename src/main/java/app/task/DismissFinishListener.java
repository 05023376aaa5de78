/*
 * Finishes the given activity when a dialog is dismissed, unless keepOpen is true. VersionTask
 * passes its cancelable flag here, so dismissing a non-cancelable dialog closes the activity.
 */
package app.task;

import android.app.Activity;
import android.content.DialogInterface;

public final class DismissFinishListener implements DialogInterface.OnDismissListener {

	public final boolean keepOpen;

	public final Activity activity;

	public DismissFinishListener(boolean keepOpen, Activity activity) {
		this.keepOpen = keepOpen;
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		if (!keepOpen) {
			activity.finish();
		}
	}
}
