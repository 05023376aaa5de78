package app.task;

import android.app.Activity;
import android.widget.Toast;

import app.epg2.AppController;

import de.zenrotec.dvbc.tv.player.R;

/**
 * Background task to execute Movie Move task
 *
 */
public final class MovieMoveTask extends AppTask {
    /**
     * The movie identifier.
     */
    public final String movieId;

    /**
     * The movie title.
     */
    public final String title;

    /**
     * The short toast flag.
     */
    public final boolean shortToast;

    /**
     * Instantiates a new movie move task.
     *
     * @param name       the name
     * @param movieId    the movie identifier
     * @param title      the title
     * @param shortToast the short toast
     */
    public MovieMoveTask(String name, String movieId, String title, boolean shortToast) {
        super(name, TaskPriority.NORMAL_BEFORE);

        this.movieId = movieId;
        this.title = title;
        this.shortToast = shortToast;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void execute(Activity activity) {
        // On failure the task's own detail becomes the error text, and the local database is left
        // untouched.
        if (!isSucceeded()) {
            AppController.getInstanceWithContext(activity).showError(activity, activity.getString(R.string.move_couldnot_moved),
                    detail, true);
            return;
        }

        // Removes the moved movie from the local list first, then tells views through
        // MOVIE_DELETED.
        AppController.getInstanceWithContext(activity).database.deleteMoviesByServiceRef(movieId, false);
        AppController.getInstanceWithContext(activity).runDeferred(null, "MOVIE_DELETED");
        // shortToast selects LENGTH_SHORT; otherwise LENGTH_LONG.
        AppTask.showMessage(activity, activity.getString(R.string.movie_moved) + ": " + title, (!shortToast) ? Toast.LENGTH_LONG
                : Toast.LENGTH_SHORT);

        // Additional updates
        if (!AppController.getInstanceWithContext(activity).isTvhBackend && !AppController.getInstanceWithContext(activity).dialogOpen) {
            // Follow-up tasks are queued only without the tvh backend and while no dialog is open:
            // a link task for the title and a background refresh of the trash directory.
            TaskManager.getInstanceForActivity(activity).addTask(new MovieLinkTask("Movie Link " + title, true, title));
            TaskManager.getInstanceForActivity(activity).addTask(new RecordingsUpdateTask("Movie Update Trash", TaskPriority.BACKGROUND, AppController.getInstanceWithContext(activity).getTrashDir(), false));
        }
    }

    /**
     * Gets the movie identifier.
     *
     * @return the movie identifier
     */
    public final String getMovieId() {
        return movieId;
    }
}
