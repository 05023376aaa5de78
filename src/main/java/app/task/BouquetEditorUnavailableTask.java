/*
 * Carries the context of a bouquet editor failure: the bouquet, a message, a code and a retry
 * flag. When the run did not succeed, execute shows a dialog with an OK button and a support
 * button. The getters return the constructor values unchanged.
 */
package app.task;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import app.model2.Bouquet;
import de.zenrotec.dvbc.tv.player.R;

public final class BouquetEditorUnavailableTask extends AppTask {

	public final Bouquet bouquet;

	public final String details;

	public final int code;

	public final boolean retryable;

	/**
	 * msg is kept in details and returned by getDetails; execute builds its text from the
	 * inherited detail field.
	 */
	public BouquetEditorUnavailableTask(String title, Bouquet b, String msg, int code, boolean retryable) {
		super(title, TaskPriority.NORMAL);
		this.details = msg;
		this.code = code;
		this.bouquet = b;
		this.retryable = retryable;
	}

	@Override
	public final void execute(Activity activity) {
		if (!succeeded) {
			String title = activity.getString(R.string.bq_editor_na_title);
			String msg = activity.getString(R.string.bq_editor_na_msg);
			// With no detail the dialog shows only the localized message; otherwise the text
			// becomes the message followed by a new line, "Details: " and the detail.
			if (this.detail != null) {
				msg += "\nDetails: " + this.detail;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(activity,
					AppController.getInstanceWithContext(activity).getDialogTheme());
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setPositiveButton(activity.getString(R.string.ok), null);
			// The support button hands the same detail text to ClickActionListener, so support
			// sees what the user saw.
			builder.setNeutralButton(R.string.menu_support,
					new ClickActionListener(this, activity, this.detail, 0));
			// Both create and show sit inside the try, so a failure in either is dropped and
			// execute returns normally.
			try {
				AlertDialog dialog = builder.create();
				dialog.show();
			} catch (Exception ignored) {
				// Ignore
			}
		}
	}

	public final Bouquet getBouquet() {
		return bouquet;
	}

	public final String getDetails() {
		return details;
	}

	public final int getCode() {
		return code;
	}

	public final boolean isRetryable() {
		return retryable;
	}
}
