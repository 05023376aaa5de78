/*
 * Backs one Leanback row of now/next EPG cards for a bouquet, mapping cursor rows with
 * EpgNowNextMapper and loading the cursor through a CursorLoadTask on thread pool 1. The
 * constructor records the adapter in the AppController's registry under a key built from the
 * bouquet id, replacing any earlier adapter for the same bouquet. Property events start a new load
 * in two cases: an EPG update for one service of this bouquet, or a refresh of all rows. Both
 * cases apply only while cursorLoadTask is null. close releases the cursor and unregisters the
 * listener.
 */
package app.locations;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import androidx.leanback.widget.CursorObjectAdapter;

import app.epg2.AppController;
import app.model2.Bouquet;
import app.model2.Service2;
import de.zenrotec.dreamepg.leanback.CardPresenter2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EpgRowAdapter extends CursorObjectAdapter implements PropertyChangeListener
{
    /**
     * The current load; both event handlers start a new load only when this is null.
     */
    public AsyncTask cursorLoadTask;
    public final WeakReference activityRef;
    public final boolean forceReload;
    public final boolean includeAll;
    public final Bouquet row;
    public final static CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();
    public final boolean supported = android.support.v4.media.g_2.B();

    public EpgRowAdapter(CardPresenter2 cardPresenter2, Bouquet bouquet, Activity activity, boolean z, boolean z2)
    {
        super(cardPresenter2);
        final AppController instanceWithContext = AppController.getInstanceWithContext(activity);
        // Bouquet id 7, for example, gives the key "BQRowAdapter: 7".
        final String key = "BQRowAdapter: " + bouquet.id;
        // Only one adapter per bouquet stays registered for property changes
        final HashMap listenerRegistry = instanceWithContext.registry;
        // The previous adapter for this bouquet is unregistered first, so a recreated row does not
        // leave the old adapter reloading as well.
        if (listenerRegistry.containsKey(key))
            instanceWithContext.removePropertyChangeListener((PropertyChangeListener) listenerRegistry.get(key));
        instanceWithContext.addListenerUnique(this);
        listenerRegistry.put(key, this);
        // The bouquet title becomes the fallback for rows without a bouquet value.
        setMapper(new EpgNowNextMapper(bouquet.title));
        row = bouquet;
        // Kept so every later CursorLoadTask gets the same two flags as the first one.
        forceReload = z;
        includeAll = z2;
        activityRef = new WeakReference<Context>(activity);
        cursorLoadTask = new CursorLoadTask(this, activity, bouquet, z, z2);
        cursorLoadTask.executeOnExecutor(AppController.getInstanceWithContext(activity).getThreadPool(1), new Void[0]);
    }

    @Override
    public void close()
    {
        super.close();
        try {
            if (getCursor() != null && !getCursor().isClosed())
                getCursor().close();
            AppController.getInstanceWithContext((Context) activityRef.get()).removePropertyChangeListener(this);
            return;
        } catch (Exception ignored) {
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent)
    {
        if ("EPG_SINGLE_DATA_AVAILABLE".equals(propertyChangeEvent.getPropertyName())) {
            // Ignored while a load is pending or when the new value is not a Service2.
            if (cursorLoadTask != null || propertyChangeEvent.getNewValue() == null || !(propertyChangeEvent.getNewValue() instanceof Service2))
                return;
            Service2 updatedService = (Service2) propertyChangeEvent.getNewValue();
            boolean containsService = false;
            if (updatedService != null)
            {
                // Services match when their path strings are equal; the loop stops at the first
                // match.
                for (Service2 rowService : row.getServices())
                {
                    if (rowService.path.equals(updatedService.path))
                    {
                        containsService = true;
                        break;
                    }
                }
            }
            if (containsService) {
                if (cursorLoadTask != null)
                    cursorLoadTask.cancel(true);
                AppController.log("Updating row adapter: " + row.title, false, false, false);
                cursorLoadTask = new CursorLoadTask(this, (Context) activityRef.get(), row, forceReload, includeAll);
                cursorLoadTask.executeOnExecutor(AppController.getInstanceWithContext((Context) activityRef.get()).getThreadPool(1), new Void[0]);
            }
        } else if ("REFRESH_ALL_ROWS".equals(propertyChangeEvent.getPropertyName())) {
            // Reload only when no load is running
            if (cursorLoadTask != null)
                return;
            if (cursorLoadTask != null)
                cursorLoadTask.cancel(true);
            AppController.log("Updating row adapter: " + row.title, false, false, false);
            cursorLoadTask = new CursorLoadTask(this, (Context) activityRef.get(), row, forceReload, includeAll);
            cursorLoadTask.executeOnExecutor(AppController.getInstanceWithContext((Context) activityRef.get()).getThreadPool(1), new Void[0]);
        }
    }
}
