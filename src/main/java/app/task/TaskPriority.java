package app.task;

/**
 * Order of priorities for task execution
 *
 */
public enum TaskPriority {
    /**
     * Constants are listed highest priority first; reordering them changes their ordinal and
     * compareTo results.
     */
    REALTIME, HIGH, NORMAL_BEFORE, NORMAL, BACKGROUND, BACKGROUND_MOVE, BACKGROUND_CUSTOM,
    BACKGROUND_PARALLEL
}
