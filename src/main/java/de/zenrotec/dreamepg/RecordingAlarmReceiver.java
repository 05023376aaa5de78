/*
 * Starts a recording when its alarm fires. It compares the "TIMER_ID" string extra with the labels
 * of AppController's pending timers and hands the first match to runDeferred with
 * "START_RECORDING"; an unmatched ID is only logged.
 */
package de.zenrotec.dreamepg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.epg2.AppController;
import app.timers.TimerItem;

public class RecordingAlarmReceiver extends BroadcastReceiver {
	public static final int DEFAULT_TIMER = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		AppController.getInstanceWithContext(context);
		AppController.log("Recording: Received alarm", false, false, false); // $NON-NLS-1$
		String timerId = intent.getStringExtra("TIMER_ID"); // $NON-NLS-1$

		AppController.log("Recording: Received alarm: Timer ID: " + timerId, false, false, false); // $NON-NLS-1$

		boolean found = false;

		for (TimerItem item : AppController.getInstanceWithContext(context).getPendingTimers()) {
			// Stops at the first equal label, so a second timer with the same label is never
			// started by this alarm.
			if (item.getLabel().equals(timerId)) {
				AppController.log("Recording: Received alarm: Found timer: " + item.getLabel(), false, false, false); // $NON-NLS-1$
				found = true;

				AppController.getInstanceWithContext(context).runDeferred(item, "START_RECORDING"); // $NON-NLS-1$
				break;
			}
		}

		if (!found) {
			AppController.log("Recording: Received alarm: NOT FOUND Timer ID: " + timerId, false, false, false); // $NON-NLS-1$
		}

	}
}
