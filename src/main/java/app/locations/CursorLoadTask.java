/*
 * Loads the EPG overview cursor for one bouquet on a worker thread, optionally wraps it in one or
 * two TimerHelper filter cursors, and hands it to the owning EpgRowAdapter on the UI thread. The
 * cursor field carries the result from doInBackground to onPostExecute, or is closed in
 * onCancelled.
 */
package app.locations;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import app.database.DatabaseHelper;
import app.epg2.AppController;
import app.model2.Bouquet;
import app.ui.TimerHelper;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Objects;

public final class CursorLoadTask extends AsyncTask {
    public final Bouquet channel;
    /**
     * Held weakly so the queued task does not keep the context reachable.
     */
    public final WeakReference contextRef;
    public Cursor cursor;
    public final EpgRowAdapter epgRowAdapter;
    public final boolean useFirstFilter;
    public final boolean useSecondaryFilter;

    public CursorLoadTask(EpgRowAdapter epgRowAdapter, Context context, Bouquet bouquet, boolean useSecondaryFilter, boolean useFirstFilter) {
        this.contextRef = new WeakReference(context);
        this.epgRowAdapter = epgRowAdapter;
        this.channel = bouquet;
        this.useSecondaryFilter = useSecondaryFilter;
        this.useFirstFilter = useFirstFilter;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        Bouquet bouquet = this.channel;
        try {
            AppController appController = AppController.getInstanceWithContext((Context) this.contextRef.get());
            Cursor epgOverview = appController.database.getEpgOverview(new Date(), bouquet);
            this.cursor = epgOverview;
            // The first filter wraps the overview cursor and the secondary filter wraps whatever
            // came before, so with both set the timeline cursor sits on top; the bouquet title is
            // quote-escaped for both.
            if (this.useFirstFilter) {
                this.cursor = TimerHelper.getInstance().createChannelListCursor(this.cursor, DatabaseHelper.escapeQuotes(bouquet.title));
            }
            if (this.useSecondaryFilter) {
                this.cursor = TimerHelper.getInstance().createTimelineCursor(this.cursor, DatabaseHelper.escapeQuotes(bouquet.title));
            }
        } catch (Exception e) {
            // On failure the cursor keeps its last assigned value, possibly null, and
            // onPostExecute then skips the cursor swap.
            AppController.logException("Error in bqrowadapter", e);
        }
        return null;
    }

    @Override
    public final void onCancelled() {
        super.onCancelled();
        Objects.toString(this.epgRowAdapter);
        try {
            Cursor cursor = this.cursor;
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onPostExecute(Object value) {
        EpgRowAdapter epgRowAdapter = this.epgRowAdapter;
        Objects.toString(epgRowAdapter);
        Cursor cursor = this.cursor;
        boolean supported = epgRowAdapter.supported;
        Bouquet bouquet = epgRowAdapter.row;
        try {
            // When the adapter is not supported, up to three title_serviceref keys are added to
            // the static listeners, skipping null refs: rows A, null, B, C, D add title_A, title_B
            // and title_C. The cursor is then rewound so the adapter starts at the first row.
            if (!supported && cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex("serviceref");
                int count = 0;
                while (!cursor.isAfterLast() && count < 3) {
                    if (cursor.getString(columnIndex) != null) {
                        EpgRowAdapter.listeners.add(bouquet.title + "_" + cursor.getString(columnIndex));
                        count++;
                    }
                    cursor.moveToNext();
                }
                cursor.moveToFirst();
            }
            // The adapter forgets this task even when no cursor arrived.
            epgRowAdapter.cursorLoadTask = null;
            if (cursor != null) {
                epgRowAdapter.changeCursor(cursor);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onPreExecute() {
    }
}
