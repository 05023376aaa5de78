/*
 * Holds license-check display state: a title, a summary, cancel and visibility flags, a closed
 * flag, an enabled flag and an optional message. Each constructor picks the task name and
 * priority. Unless the task is created closed, construction also writes true to the LC_VALIDATE
 * preference.
 */
package app.task;

import app.ui.ProfilePreferences;

public final class LicenseTask extends AppTask {

	public final String title;

	public final String summary;

	public final boolean cancelable;

	public final boolean visible;

	public final boolean closed;

	public final boolean enabled;

	public String message;

	/**
	 * Name "LIC" with NORMAL_BEFORE priority. This is the only constructor that sets enabled to
	 * true; closed is false and message stays null.
	 */
	public LicenseTask(String studio, String ch, boolean force, boolean start) {
		super("LIC", TaskPriority.NORMAL_BEFORE);
		title = studio;
		summary = ch;
		cancelable = force;
		visible = start;
		closed = false;
		enabled = true;
		ProfilePreferences.getInstance().putBoolean("LC_VALIDATE", true);
	}

	/**
	 * Name "OC" with background priority, enabled false and message set. LC_VALIDATE is written
	 * only when closed is false.
	 */
	public LicenseTask(String studio, String ch, boolean force, boolean start, boolean closed, String ms) {
		super("OC", TaskPriority.BACKGROUND);
		title = studio;
		summary = ch;
		cancelable = force;
		visible = start;
		this.closed = closed;
		this.enabled = false;
		this.message = ms;
		if (!closed) {
			ProfilePreferences.getInstance().putBoolean("LC_VALIDATE", true);
		}
	}

	/**
	 * Name and priority are chosen by the caller. Like the "OC" form it leaves enabled false, but
	 * message stays null.
	 */
	public LicenseTask(String taskname, TaskPriority priority, String studio, String ch, boolean force, boolean start,
					   boolean closed) {
		super(taskname, priority);
		title = studio;
		summary = ch;
		cancelable = force;
		visible = start;
		this.closed = closed;
		this.enabled = false;
		if (!closed) {
			ProfilePreferences.getInstance().putBoolean("LC_VALIDATE", true);
		}
	}

	public final String getMessage() {
		return message;
	}

	public final String getSummary() {
		return summary;
	}

	public final String getTitle() {
		return title;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final boolean isClosed() {
		return closed;
	}

	public final boolean isCancelable() {
		return cancelable;
	}

	public final boolean isVisible() {
		return visible;
	}
}
