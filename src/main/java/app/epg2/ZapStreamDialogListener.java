/*
 * Queues receiver tasks when a dialog button is clicked, chosen by mode: a zap task followed by a
 * now-playing stream task, the stream task alone, or both after storing check_always_zap as true.
 * The second constructor fixes the mode to stream only.
 */
package app.epg2;

import android.app.Activity;
import android.content.DialogInterface;

import app.model2.Service2;
import app.task.NowPlayingToastTask;
import app.task.TaskManager;
import app.task.TaskPriority;
import app.task.ZapTask;
import app.ui.ProfilePreferences;

// Click listener that zaps to and/or streams a channel
public final class ZapStreamDialogListener implements DialogInterface.OnClickListener {
	public final String label;
	public final Activity activity;
	public final Service2 channel;
	public final AppController parent;
	public final boolean withZap;
	public final boolean withProfile;
	public final int mode; // 0=zap and stream, 1=stream, other=always zap, then zap and stream

	public ZapStreamDialogListener(AppController parentController, Activity parentActivity, String text, Service2 selectedService, boolean zap, boolean profile, int action) {
		super();
		mode = action;

		parent = parentController;
		activity = parentActivity;
		label = text;
		channel = selectedService;
		withZap = zap;
		withProfile = profile;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (mode) {
		case 0:
			// The zap and stream tasks share the label, prefixed Zap and Stream, and the same
			// channel.
			TaskManager.getInstanceForActivity(activity).addTask(
					new ZapTask("Zap" + label, TaskPriority.HIGH,
							channel, false,
							true));
			try {
				// Sleeping one second on the calling thread gives the queued zap a head start
				// before the stream task is added; an interrupt only ends the wait early.
				Thread.sleep(1000);
			} catch (Exception e) {
				// Wait for the zap
			}
			TaskManager.getInstanceForActivity(activity).addTask(
					new NowPlayingToastTask("Stream " + label, channel,
							withZap, withProfile));
			break;

		case 1:
			// Without a channel, a stream-only click queues nothing.
			if (channel != null) {
				TaskManager.getInstanceForActivity(activity).addTask(
						new NowPlayingToastTask("Stream " + label, channel,
								withZap, withProfile));
			}
			break;

		default:
			// The preference is stored through the parent's activity, not the listener's own
			// activity field, before the zap is queued.
			ProfilePreferences.getInstanceFor(parent.getActivity()).putBoolean("check_always_zap", true);
			TaskManager.getInstanceForActivity(activity).addTask(
					new ZapTask("Zap" + label, TaskPriority.HIGH,
							channel, false,
							true));
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				// Wait for the zap
			}
			TaskManager.getInstanceForActivity(activity).addTask(
					new NowPlayingToastTask("Stream " + label, channel,
							withZap, withProfile));
		}
	}

	// Stream only
	public ZapStreamDialogListener(AppController parentController, Service2 selectedService, Activity parentActivity, String text, boolean zap, boolean profile) {
		super();
		// Stream-only listeners skip both the zap and the preference write.
		mode = 1;

		parent = parentController;
		channel = selectedService;
		activity = parentActivity;
		label = text;
		withZap = zap;
		withProfile = profile;
	}
}
