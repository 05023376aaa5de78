/*
 * Task named "Wait" with NORMAL_BEFORE priority and no behaviour of its own.
 */
package app.task;

public final class WaitTask extends AppTask {

	public WaitTask() {
		super("Wait", TaskPriority.NORMAL_BEFORE);
	}
}
