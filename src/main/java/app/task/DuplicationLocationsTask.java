package app.task;

/**
 * The Class DuplicationLocationsTask.
 *
 */
public final class DuplicationLocationsTask extends AppTask {
    /**
     * Instantiates a new duplication locations task.
     */
    public DuplicationLocationsTask() {
        // Overrides neither hook; it only carries its name and BACKGROUND priority.
        super("Duplication locations", TaskPriority.BACKGROUND);
    }
}
