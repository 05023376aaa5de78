/*
 * Creates and shows the dialog from the given builder when it is run, typically after being posted
 * to the UI thread.
 */
package de.zenrotec.dreamepg;

import androidx.appcompat.app.AlertDialog;

/** Shows the built dialog on the UI thread; a failed show is ignored. */
public final class AutoUpdateShowRunnable implements Runnable {
	public final AlertDialog.Builder builder;

	public AutoUpdateShowRunnable(AlertDialog.Builder builder) {
		this.builder = builder;
	}

	@Override
	public void run() {
		try {
			// Each run creates a new dialog from the builder; if the window is already gone, the
			// exception is dropped.
			builder.create().show();
		} catch (Exception ignored) {
		}
	}
}
