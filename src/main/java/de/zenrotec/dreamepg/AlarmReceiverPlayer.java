/*
 * Runs when the update alarm fires: it prepares AppController and the profile preferences, checks
 * for updates and starts a BackgroundTask on thread pool 0.
 */
package de.zenrotec.dreamepg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.epg2.AppController;
import app.ui.BackgroundTask;
import app.ui.ProfilePreferences;

public class AlarmReceiverPlayer extends BroadcastReceiver {
	/**
	 * Holds the context from the latest onReceive call.
	 */
	public Context context;

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;

		AppController.getInstanceWithContext(context);
		AppController.log("Alarm: Alarmreceiver Player starting", false, false, false);
		ProfilePreferences.getInstanceFor(context);

		AppController.getInstanceWithContext(context);
		// Falls back to profile 0 when AppController is not initialized, then clears the
		// preferences' changed flag.
		if (!AppController.initialized)
			ProfilePreferences.getInstanceFor(context).setActiveProfile(0);
		ProfilePreferences.getInstanceFor(context).changed = false;

		AppController.getInstanceWithContext(context).checkForUpdates(context, true);

		new BackgroundTask(this, this).executeOnExecutor(AppController.getInstanceWithContext(context).getThreadPool(0));
	}

}
