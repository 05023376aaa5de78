package app.task;

import android.content.Context;

import app.epg2.AppController;

/**
 * The Class TagsUpdateTask.
 *
 */
public final class TagsUpdateTask extends AppTask {
    /**
     * Instantiates a new tags update task.
     *
     * @param name    the name
     * @param priority the priority
     */
    public TagsUpdateTask(String name, TaskPriority priority) {
        super(name, priority);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void notifyDataUpdated(Context context) {
        // The generic finish notice is posted before the tags-specific TAGS_UPDATED.
        AppController.getInstanceWithContext(context).runDeferred("Tags", "DATA_UPDATE_FINISH_OTHER");

        // Update tags in views
        AppController.getInstanceWithContext(context).runDeferred("Tags", "TAGS_UPDATED");
    }
}
