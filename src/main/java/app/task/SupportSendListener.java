/*
 * Send-button handler for a support contact dialog. If the input holds only whitespace, it shows a
 * warning dialog and stops. Otherwise it passes the untrimmed text, the ContactAgainTask and the
 * activity to TaskManager.sendSupportEmail.
 */
package app.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import app.ui.DialogClickListener;
import de.zenrotec.dvbc.tv.player.R;

public final class SupportSendListener implements DialogInterface.OnClickListener {

	public final EditText inputField;

	public final Activity activity;

	public final ContactAgainTask contactTask;

	public SupportSendListener(EditText inputField, Activity activity, ContactAgainTask contactTask) {
		this.inputField = inputField;
		this.activity = activity;
		this.contactTask = contactTask;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Trimming first means input such as three spaces counts as missing.
		if (inputField.getText().toString().trim().length() == 0) {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity,
					AppController.getInstanceWithContext(activity).getDialogTheme());
			builder.setTitle(R.string.contact_support_title_dialog);
			builder.setMessage(R.string.contact_support_missing);
			builder.setPositiveButton(R.string.ok, new DialogClickListener(this, 21));
			AlertDialog alert = builder.create();
			try {
				alert.show();
			} catch (Exception e) {
				// Ignore
			}
			// Returning here means nothing is sent until the user enters real text.
			return;
		}
		// The text is read again without trimming, so surrounding whitespace reaches the email.
		String contact = inputField.getText().toString();
		TaskManager.sendSupportEmail(contactTask, activity, contact);
	}
}
