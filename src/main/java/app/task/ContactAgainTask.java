/*
 * Holds what a repeated support contact needs: the activity, a title, a message body and an
 * optional attachment file.
 */
package app.task;

import android.app.Activity;

import java.io.File;

public final class ContactAgainTask extends AppTask {

	public final Activity activity;

	public final String title;

	public final String message;

	/**
	 * Only the attachment constructor sets this; the name-based constructor leaves it null.
	 */
	public File attachment;

	/**
	 * Starts false under both constructors; isSent reads it.
	 */
	public boolean sent;

	public ContactAgainTask(String name, String title, String message, Activity activity) {
		super(name, TaskPriority.NORMAL_BEFORE);
		this.title = title;
		this.message = message;
		this.activity = activity;
	}

	public ContactAgainTask(String title, String content, Activity activity, File att) {
		super("Contact again", TaskPriority.NORMAL_BEFORE);
		this.title = title;
		this.message = content;
		this.attachment = att;
		this.activity = activity;
		sent = false;
	}

	public final Activity getActivity() {
		return activity;
	}

	public final boolean isSent() {
		return sent;
	}
}
