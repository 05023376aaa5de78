/*
 * Background-priority task whose data-update notification defers two controller actions:
 * DATA_UPDATE_FINISH_OTHER with "Cover", then MOVIE_DATA_AVAILABLE with a null argument.
 */
package app.task;

import android.content.Context;

import app.epg2.AppController;

public final class CoverUpdateTask extends AppTask {

    public CoverUpdateTask() {
        super("Cover Update", TaskPriority.BACKGROUND);
    }

    @Override
    public void notifyDataUpdated(Context context) {
        AppController.getInstanceWithContext(context).runDeferred("Cover", "DATA_UPDATE_FINISH_OTHER");
        AppController.getInstanceWithContext(context).runDeferred(null, "MOVIE_DATA_AVAILABLE");
    }
}
