/*
 * Feeds a Leanback row from a movie cursor that ServiceCursorLoader queries off the main thread
 * and installs with changeCursor. The constructor registers the adapter as a property listener
 * with AppController and starts the first load on AppController's thread pool 1. propertyChange
 * starts a new load for three events. The static loadedFiles and pendingKeys are shared by all
 * instances and updated by the loader when a load finishes. loadTask refers to the running loader,
 * and the loader clears it itself.
 */
package app.locations;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import androidx.leanback.widget.CursorObjectAdapter;
import androidx.leanback.widget.Presenter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import app.epg2.AppController;
import app.logging.Logger2;

public final class MovieCursorAdapter extends
        CursorObjectAdapter implements
        PropertyChangeListener {
    public final String key;
    /**
     * Shared across instances; each finished load appends up to five leading non-null file names,
     * and CopyOnWriteArrayList allows reads while it is being appended to.
     */
    public static final CopyOnWriteArrayList<String> loadedFiles = new CopyOnWriteArrayList<>();
    /**
     * Shared across instances; the loader removes this adapter's key when a load finishes.
     */
    public static final ArrayList<String> pendingKeys = new ArrayList<>();
    /**
     * The current loader, or null once it has delivered its cursor; it is used to cancel a load
     * before starting a replacement.
     */
    public AsyncTask loadTask;
    /**
     * Weak, so the adapter does not keep the activity reachable; each reload passes get() as the
     * Context, and get() returns null once the activity has been collected.
     */
    public final WeakReference activityRef;

    public final Presenter presenter;
    /**
     * When true, finished loads skip recording file names into loadedFiles.
     */
    public boolean isLive = false;

    public MovieCursorAdapter(Presenter presenter, String key, Activity c, boolean isMovieFlat, boolean highlighted) {
        super(presenter);
        this.presenter = presenter;
        isLive = android.support.v4.media.g_2.B();
        setMapper(new DataCursorMapper(2));
        this.key = key;
        AppController.getInstanceWithContext(c).addListenerUnique(this);

        activityRef = new WeakReference(c);
        loadTask = new ServiceCursorLoader(this,c);
        loadTask.executeOnExecutor(AppController.getInstanceWithContext(c).getThreadPool(1), new Void[] {});
    }

    public final Presenter getPresenter() {
        return presenter;
    }


 

    @Override
    public final void propertyChange(PropertyChangeEvent pce) {
        if ("MOVIE_DATA_AVAILABLE".equals(pce.getPropertyName())) {
            AppController.log("Received update for movie location", false, false, false);
            // A loader cancelled this way does not run onPostExecute, so only the newest cursor
            // reaches changeCursor.
            if (loadTask != null)
                loadTask.cancel(true);

            loadTask = new ServiceCursorLoader(this,
                                                    (Context) activityRef.get());
            loadTask.executeOnExecutor(AppController.getInstanceWithContext((Context)
                                            activityRef.get()).getThreadPool(1),
                                       new Void[] {});


        }
        else if ("MOVIE_DELETED".equals(pce.getPropertyName())) {
            // Unlike the other two events, a deletion starts a new load without cancelling the one
            // already running.
            loadTask = new ServiceCursorLoader(this,
                                                    (Context) activityRef.get());
            loadTask.executeOnExecutor(AppController.getInstanceWithContext((Context)
                                            activityRef.get()).getThreadPool(1),
                                       new Void[] {});

        }
        else if ("MOVIE_LOCATION_CURSOR_REFRESH".equals(pce.getPropertyName())) {
            Logger2.log(new StringBuilder("Updating because location found: "),key, false, false, false);
            if (loadTask != null)
                loadTask.cancel(true);

            loadTask = new ServiceCursorLoader(this,
                                                    (Context) activityRef.get());
            loadTask.executeOnExecutor(AppController.getInstanceWithContext((Context)
                                            activityRef.get()).getThreadPool(1),
                                       new Void[] {});
        }
    }

}
