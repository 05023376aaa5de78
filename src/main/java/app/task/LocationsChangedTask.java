package app.task;

/**
 * The Class LocationsChangedTask.
 *
 */
public final class LocationsChangedTask extends AppTask {
    /**
     * Instantiates a new locations changed task.
     */
    public LocationsChangedTask() {
        // Overrides neither hook, so finishing it has no UI effect of its own.
        super("Locations changed", TaskPriority.BACKGROUND);
    }
}
