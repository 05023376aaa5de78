/*
 * Task that carries an integer index alongside its name and priority. Its execute does nothing, so
 * finishing it causes no GUI update.
 */
package app.task;

import android.app.Activity;

/**
 * The Class IndexedTask.
 *
 */
public final class IndexedTask extends AppTask {
    public final int index;

    /**
     * Instantiates a new indexed task.
     */
    public IndexedTask(String name, TaskPriority priority, int index) {
        super(name, priority);

        this.index = index;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void execute(Activity activity)
    {}

    public final int getIndex() {
        return index;
    }
}
