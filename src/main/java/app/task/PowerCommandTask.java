package app.task;

import android.app.Activity;

import app.epg2.AppController;
import de.zenrotec.dvbc.tv.player.R;

public final class PowerCommandTask extends AppTask {

	public String macAddress;

	public String host;

	/**
	 * Stays 0 when the task is built from a MAC address and host.
	 */
	public int command = 0;

	public PowerCommandTask(int cmd) {
		super("Change power", TaskPriority.HIGH);
		command = cmd;
	}

	public PowerCommandTask(String macAddress, String host) {
		super("Change power", TaskPriority.HIGH);
		this.macAddress = macAddress;
		this.host = host;
	}

	@Override
	public final void execute(Activity activity) {
		if (succeeded) {
			// A null or empty MAC address selects the power-command text instead.
			if (macAddress != null && macAddress.length() > 0) {
				showMessage(activity, activity.getString(R.string.wol_send), -1);
			} else {
				showMessage(activity, activity.getString(R.string.power_command_send), -1);
			}
		}
		// Runs whether or not the task succeeded, so listeners hear about failures too; the
		// command value is the payload.
		AppController.getInstanceWithContext(activity).runDeferred(command, "POWER_TASK_FINISHED");
	}

	public final String getHost() {
		return host;
	}

	public final String getMacAddress() {
		return macAddress;
	}

	public final int getCommand() {
		return command;
	}
}
