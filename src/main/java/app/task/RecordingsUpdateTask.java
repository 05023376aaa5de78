package app.task;

import android.content.Context;

import app.epg2.AppController;

/**
 * Updates recordings for one directory; silent and forced are only carried here for the consumer.
 */
public final class RecordingsUpdateTask extends AppTask {
    /**
     * The directory.
     */
    public final String directory;

    /**
     * Is it silent?
     */
    public final boolean silent;

    /**
     * Are recordings forced update?
     */
    public final boolean forced;

    /**
     * Instantiates a new recordings update task.
     *
     * @param name      the name
     * @param priority  the priority
     * @param directory the directory
     * @param silent    the silent
     */
    public RecordingsUpdateTask(String name, TaskPriority priority, String directory, boolean silent) {
        // The two constructors take name and priority in opposite order; this one leaves forced
        // false.
        this(priority, name, directory, silent, false);
    }

    /**
     * Instantiates a new recordings update task.
     *
     * @param priority  the priority
     * @param name      the name
     * @param directory the directory
     * @param silent    the silent
     * @param forced    the forced
     */
    public RecordingsUpdateTask(TaskPriority priority, String name, String directory, boolean silent, boolean forced) {
        super(name, priority);

        this.directory = directory;
        this.silent = silent;
        this.forced = forced;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void notifyDataUpdated(Context context) {
        // Posts the literal tag "Aufnahmen" with DATA_UPDATE_FINISH_OTHER.
        AppController.getInstanceWithContext(context).runDeferred("Aufnahmen", "DATA_UPDATE_FINISH_OTHER");
    }

    /**
     * Gets the directory.
     *
     * @return the directory
     */
    public final String getDirectory() {
        return directory;
    }

    /**
     * Checks if is forced.
     *
     * @return true, if is forced
     */
    public final boolean isForced() {
        return forced;
    }

    /**
     * Is silent.
     *
     * @return true, if silent
     */
    public final boolean isSilent() {
        return silent;
    }
}
