/*
 * Holds a version check result: flags for an invalid version, a required update and a touch
 * device, each with a message translated into the user's language. execute shows at most one
 * dialog, preferring invalid version over required update over touch device. Setting the invalid
 * flag also stores it in the update_required preference. In the full flavor the dialog is a
 * MessageDialogFragment; otherwise it is an AlertDialog whose dismissal finishes the activity when
 * it is not cancelable.
 */
package app.task;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.callback.DialogCallback;
import app.dialog.MessageDialogFragment;
import app.enigma2.xml.LocalizedText;
import app.epg2.AppController;
import app.ui.ProfilePreferences;
import de.zenrotec.dvbc.tv.player.R;

import java.util.Locale;

public final class VersionTask extends AppTask {

	public boolean touchDevice;

	public boolean invalidVersion;

	public boolean updateRequired;

	public String touchDeviceMessage;

	public String invalidVersionMessage;

	public String updateMessage;

	public VersionTask() {
		super("Version", TaskPriority.NORMAL);
	}

	/**
	 * Returns the language_id preference when it is non-empty, otherwise the default locale's
	 * language code, for example "de".
	 */
	public static String getLanguage2() {
		String lang = ProfilePreferences.getInstance().getString2("language_id", "");

		if (lang != null && lang.length() != 0) {
			return lang;
		} else {
			return Locale.getDefault().getLanguage();
		}
	}

	@Override
	public final void execute(Activity activity) {
		if (invalidVersion) {
			// The invalid-version dialog is not cancelable, so in the AlertDialog path dismissing
			// it finishes the activity; the other two cases are cancelable.
			showDialog(activity, activity.getString(R.string.invalid_version_update), invalidVersionMessage, false);
		} else if (updateRequired) {
			showDialog(activity, activity.getString(R.string.invalid_version_update), updateMessage, true);
		} else if (touchDevice) {
			showDialog(activity, activity.getString(R.string.touchdevice_title), touchDeviceMessage, true);
		}
	}

	public final boolean isTouchDevice() {
		return touchDevice;
	}

	public final boolean isInvalidVersion() {
		return invalidVersion;
	}

	public final boolean isUpdateRequired() {
		return updateRequired;
	}

	/**
	 * The message is translated when the setter is called, so a later language change does not
	 * alter the stored text.
	 */
	public final void setTouchDeviceMessage(LocalizedText m) {
		this.touchDeviceMessage = m.translate(getLanguage2());
	}

	public final void setInvalidVersionMessage(LocalizedText m) {
		this.invalidVersionMessage = m.translate(getLanguage2());
	}

	public final void setInvalidVersion(boolean invalidVersion) {
		// The preference is written before the field is set.
		ProfilePreferences.getInstance().putBoolean("update_required", invalidVersion);
		this.invalidVersion = invalidVersion;
	}

	public final void setTouchDevice(boolean touchDevice) {
		this.touchDevice = touchDevice;
	}

	public final void setUpdateMessage(LocalizedText m) {
		this.updateMessage = m.translate(getLanguage2());
	}

	public final void showDialog(Activity activity, String title, String message, boolean cancelable) {
		if (AppController.getInstanceWithContext(activity).isFullFlavor()) {
			// The full-flavor path hands the cancel flag and the activity to DialogCallback.
			DialogCallback mrunnable = new DialogCallback(this, cancelable, activity);
			MessageDialogFragment.showDialog(activity, title, message, activity.getString(R.string.ok), null, null, false,
					cancelable, mrunnable);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity,
					AppController.getInstanceWithContext(activity).getDialogTheme());
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setCancelable(cancelable);
			builder.setPositiveButton(activity.getString(R.string.ok), null);
			// cancelable doubles as keepOpen: when it is false, dismissing the dialog finishes the
			// activity.
			builder.setOnDismissListener(new DismissFinishListener(cancelable, activity));
			try {
				AlertDialog alertFinished = builder.create();
				alertFinished.show();
			} catch (Exception e) {
				// A failed create or show ends the method silently.
				return;
			}
		}
	}

	public final void setUpdateRequired(boolean updateRequired) {
		this.updateRequired = updateRequired;
	}
}
