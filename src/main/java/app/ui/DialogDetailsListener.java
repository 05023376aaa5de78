/*
 * Handles a click on a dialog's details button by opening a second, themed dialog that shows the
 * stored message with a single OK button.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;

import de.zenrotec.dvbc.tv.player.R;

/** The connection error's details button: shows what the check reported. */
public final class DialogDetailsListener implements DialogInterface.OnClickListener {
	public final ProfileChangeListener listener;
	public final String message;
	public final boolean connected;

	/**
	 * The ProfileChangeListener supplies the context the details dialog is built on, so it must
	 * still hold a live context when the button is clicked.
	 */
	public DialogDetailsListener(ProfileChangeListener listener, String message, boolean connected) {
		this.listener = listener;
		this.message = message;
		this.connected = connected;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// A fresh builder is made on each click, so every click opens its own dialog; a
			// failing show, such as on a closed screen, is swallowed and nothing appears.
			new AlertDialog.Builder(listener.context, AppController.getInstanceWithContext(listener.context).getDialogTheme())
					.setTitle(R.string.details).setMessage(message).setPositiveButton(R.string.ok, null).show();
		} catch (Exception ignored) {
		}
	}
}
