/*
 * Routes a dialog button press to the date picker fragment's listener with the fragment tag parsed
 * as an int: mode 0 calls onIndexChanged, any other mode calls onIndexSelected.
 */
package app.imports;

import android.content.DialogInterface;

public final class ButtonClickListener implements
		DialogInterface.OnClickListener {
	public final int mode;
	public final DatePickerFragment owner;

	public ButtonClickListener(final DatePickerFragment owner, final int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		switch (mode) {
		case 0:
			// The fragment tag must be a decimal integer string, or parseInt throws
			// NumberFormatException.
			owner.listener.onIndexChanged(Integer.parseInt(owner.getTag()));
			return;
		default:
			owner.listener.onIndexSelected(Integer.parseInt(owner.getTag()));
		}
	}
}
