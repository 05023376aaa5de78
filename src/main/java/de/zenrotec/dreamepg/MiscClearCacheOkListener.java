/*
 * Handles the confirm button for the cover cache. It clears the covers in the controller's
 * database and then queues a CoverUpdateTask. Both steps use the movie fragment of the owning
 * toggle listener.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;

import app.epg2.AppController;
import app.task.CoverUpdateTask;
import app.task.TaskManager;

public final class MiscClearCacheOkListener implements DialogInterface.OnClickListener {
    public final CoverUpdateToggleListener changeListener;

    public MiscClearCacheOkListener(CoverUpdateToggleListener coverUpdateToggleListener) {
        this.changeListener = coverUpdateToggleListener;
    }

    @Override
    // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface di, int id) {
        AppController.getInstanceWithContext(this.changeListener.moviePreferenceFragment.getActivity()).database.clearCovers();
        // The update task is queued only after clearCovers has returned.
        TaskManager.getInstanceForActivity(this.changeListener.moviePreferenceFragment.getActivity()).addTask(new CoverUpdateTask());
    }
}
