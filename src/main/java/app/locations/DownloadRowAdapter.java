/*
 * Backs a Leanback row of downloads with a database cursor, mapped by DataCursorMapper in download
 * mode. It registers with the AppController as a property listener. It starts a
 * DownloadCursorLoadTask once in the constructor and again on each download event, and that task
 * swaps in a fresh cursor.
 */
package app.locations;

import android.app.Activity;
import android.content.Context;

import androidx.leanback.widget.CursorObjectAdapter;

import app.epg2.AppController;
import app.model2.FileInfo;
import de.zenrotec.dreamepg.leanback.CardPresenter2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class DownloadRowAdapter extends CursorObjectAdapter implements PropertyChangeListener
{
    public final WeakReference activityRef;
    /**
     * Set by DownloadCursorLoadTask while it swaps the cursor for a single-row refresh, so
     * onCursorChanged skips the full change notification.
     */
    public boolean suppressCursorChange;

    static {
        new ArrayList<>();
    }

    public DownloadRowAdapter(CardPresenter2 cardPresenter2, Activity activity)
    {
        super(cardPresenter2);
        setMapper(new DataCursorMapper(0));
        AppController.getInstanceWithContext(activity).addListenerUnique(this);
        activityRef = new WeakReference<Context>(activity);
        // The initial load passes no changed item, so it ends in a full cursor swap.
        new DownloadCursorLoadTask(this, activity, null).executeOnExecutor(AppController.getInstanceWithContext(activity).getThreadPool(1), new Void[0]);
    }


    @Override
    public void onCursorChanged()
    {
        if (!suppressCursorChange)
        {
            super.onCursorChanged();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent)
    {
        // Four event names trigger a reload; for DOWNLOAD_ADDED, or when no new value is attached,
        // downloadItem is null, so the task refreshes the whole row instead of one item.
        if ("DOWNLOAD_STATUS_CHANGED".equals(propertyChangeEvent.getPropertyName()) || "DOWNLOAD_DELETED".equals(propertyChangeEvent.getPropertyName()) || "DOWNLOAD_UPDATED".equals(propertyChangeEvent.getPropertyName()) || "DOWNLOAD_ADDED".equals(propertyChangeEvent.getPropertyName()))
        {
            FileInfo downloadItem =  (propertyChangeEvent.getNewValue() != null && !"DOWNLOAD_ADDED".equals(propertyChangeEvent.getPropertyName())) ? (FileInfo) propertyChangeEvent.getNewValue() : null;
            new DownloadCursorLoadTask(this, (Context) activityRef.get(), downloadItem).executeOnExecutor(AppController.getInstanceWithContext((Context) activityRef.get()).getThreadPool(1), new Void[0]);
        }
    }
}
