/*
 * Dialog button handler that cancels its dialog, whichever button index is passed.
 */
package app.task;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int item) {
		dialog.cancel();
	}
}
