/*
 * Opens the stream profile editor for the row picked in the list dialog.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;

/** The profile picked in the stream profile list opens its editor. */
public final class AddPathClickListener implements DialogInterface.OnClickListener {
	public final StreamProfileClickListener listener;

	public AddPathClickListener(StreamProfileClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The which value is the position of the clicked row, and it is passed on as the profile
		// index.
		listener.launchStreamProfileEditor(which);
	}
}
