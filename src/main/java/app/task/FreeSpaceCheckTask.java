/*
 * Task named "FreeSpaceCheck" with normal priority; it adds no behaviour of its own.
 */
package app.task;

public final class FreeSpaceCheckTask extends AppTask {

	public FreeSpaceCheckTask() {
		super("FreeSpaceCheck", TaskPriority.NORMAL);
	}
}
