package app.epg2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.ui.ProfilePreferences;

/**
 * Answers the exact-alarm dialog. The mode set at construction decides the action; the clicked
 * button is not looked at.
 */
public final class ExactAlarmDialogListener implements DialogInterface.OnClickListener {

	public final Activity activity;
	public final int mode; // 0=request the exact alarm permission, other=turn exact alarms off

	public ExactAlarmDialogListener(Activity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		switch (mode) {
		case 0: {
			// Open the system settings to allow exact alarms
			Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + activity.getPackageName()));
			// The result returns to the activity's onActivityResult with request code 12345.
			activity.startActivityForResult(intent, 12345);
			break;
		}

		default: {
			// Do not use exact alarms
			ProfilePreferences.getInstanceFor(activity).putBoolean("use_exact_alarms", false);
			break;
		}
		}
	}
}
