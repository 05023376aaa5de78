package app.task;

/**
 * Carries a label and two flags for the consumer; it overrides neither hook, so finishing it does
 * nothing in the UI.
 */
public final class PendingNoticeTask extends AppTask {
    /**
     * The label.
     */
    public final String label;

    /**
     * The active flag.
     */
    public final boolean active;

    /**
     * The repeat flag.
     */
    public final boolean repeat;

    /**
     * Instantiates a new pending notice task.
     *
     * @param name   the name
     * @param label  the label
     * @param active the active
     * @param repeat the repeat
     */
    public PendingNoticeTask(String name, String label, boolean active, boolean repeat) {
        // NORMAL_BEFORE ranks ahead of NORMAL in the priority order.
        super(name, TaskPriority.NORMAL_BEFORE);

        this.active = active;
        this.label = label;
        this.repeat = repeat;
    }

    /**
     * Gets the label.
     *
     * @return the label
     */
    public final String getLabel() {
        return label;
    }

    /**
     * Checks if is active.
     *
     * @return true, if is active
     */
    public final boolean isActive() {
        return active;
    }

    /**
     * Checks if is repeat.
     *
     * @return true, if is repeat
     */
    public final boolean isRepeat() {
        return repeat;
    }
}
