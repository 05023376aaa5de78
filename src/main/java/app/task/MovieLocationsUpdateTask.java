package app.task;

/**
 * The Class MovieLocationsUpdateTask.
 *
 */
public final class MovieLocationsUpdateTask extends AppTask {
    /**
     * Instantiates a new movie locations update task.
     */
    public MovieLocationsUpdateTask() {
        // Overrides neither hook; only name and BACKGROUND priority are set.
        super("Movie Locations Update", TaskPriority.BACKGROUND);
    }
}
