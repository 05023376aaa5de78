/*
 * Backs a Leanback row of HbbTV entries from a database cursor, mapped by DataCursorMapper in mode
 * 1. It registers as an AppController property listener. It loads its cursor with a MultiModeTask
 * in mode 0 on thread pool 1, once in the constructor and again on each HBBTV_UPDATED event.
 */
package app.locations;

import android.app.Activity;
import android.content.Context;

import androidx.leanback.widget.CursorObjectAdapter;

import app.epg2.AppController;
import de.zenrotec.dreamepg.leanback.CardPresenter2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class HbbtvRowAdapter extends CursorObjectAdapter implements PropertyChangeListener
{
    static {
        new ArrayList<>();
    }

    public final WeakReference activityRef;

    public HbbtvRowAdapter(CardPresenter2 cardPresenter2, Activity activity)
    {
        super(cardPresenter2);
        setMapper(new DataCursorMapper(1));
        AppController.getInstanceWithContext(activity).addListenerUnique(this);
        // Held weakly; propertyChange reads the activity through it to start the reload.
        activityRef = new WeakReference<Context>(activity);
        new MultiModeTask(this, activity, 0).executeOnExecutor(AppController.getInstanceWithContext(activity).getThreadPool(1), new Void[0]);
    }


    @Override
    public void onCursorChanged()
    {
            super.onCursorChanged();
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent)
    {
        if ("HBBTV_UPDATED".equals(propertyChangeEvent.getPropertyName())) {
            // Each event starts a new task without cancelling an earlier one.
            new MultiModeTask(this, (Context) activityRef.get(), 0).executeOnExecutor(AppController.getInstanceWithContext((Context) activityRef.get()).getThreadPool(1), new Void[0]);
        }
    }
}
