/*
 * Queries movie rows for the active profile on a worker thread and hands the cursor to one
 * MovieCursorAdapter on the main thread. A finished load also updates state shared with the
 * adapter class. It removes the adapter's key from pendingKeys, adds up to five file names to
 * loadedFiles, and clears the adapter's loadTask so a later event does not cancel a finished
 * loader. The Context is held weakly and dereferenced at each use.
 */
package app.locations;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.epg2.AppController;
import app.ui.ProfilePreferences;

// ═══════════════════════════════════════════════════════════════
// ServiceCursorLoader
//
//   doInBackground    — opens the DB cursor and reads the service references.
//   onPostExecute     — delivers cursor to the adapter; calls adapter.changeCursor().
// ═══════════════════════════════════════════════════════════════
public final class ServiceCursorLoader extends
        AsyncTask<Void, Void, Void> {
    public final WeakReference contextRef;
    public final MovieCursorAdapter adapter;
    public Cursor cursor;

    public ServiceCursorLoader(MovieCursorAdapter adapter, Context context) {
        contextRef = new WeakReference(context);
        this.adapter = adapter;
    }

    @Override
    public final Void doInBackground(Void... params) {
        // Stored in a field so that onPostExecute, running on the main thread, can read it.
        cursor = AppController.getInstanceWithContext((Context)
                                                      contextRef.get()).database.
                 queryMovies(null,
                         3,
                         ProfilePreferences.getInstanceFor((Context)
                                 contextRef.get()).getActiveProfileIfOther(),
                         true);

        // With the picon preference on, which is the default, the serviceref of every row is read
        // once; moveToFirst on an empty cursor leaves it after last, so the loop body is skipped.
        if (ProfilePreferences.getInstanceFor((Context)
                contextRef.get()).getBoolean2("check_usepicons",
                                                       true)) {
            ArrayList<String> refs = new ArrayList<>();

            cursor.moveToFirst();

            int refColumn = cursor.getColumnIndex("serviceref");
            while (!cursor.isAfterLast()) {
                refs.add(cursor.getString(refColumn));
                cursor.moveToNext();
            }

            // Rewinds so the cursor sits on its first row again.
            cursor.moveToFirst();
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        final Cursor cr = cursor;

        try {
            // Runs even when the query produced no cursor.
            MovieCursorAdapter.pendingKeys.remove(adapter.key);
            // Marks positions 0 and 1 changed (start 0, count 2) before the cursor is swapped.
            adapter.notifyItemRangeChanged(0,2);

            if (!adapter.isLive && cr != null) {
                int i = 0;
                cr.moveToFirst();
                final int nameIndex
                    = cr.getColumnIndex("file");
                
                // i counts only non-null names, so nulls are still added without using up the
                // limit of five; rows null, a, b, c, d, e, f add null and a to e, then stop.
                while (!cr.isAfterLast() && i<5) {
                    final String name = cr.getString(nameIndex);
                    MovieCursorAdapter.loadedFiles.add(name);
                    cr.moveToNext();
                    if (name != null)
                	i++;
                }
                // Rewinds before the cursor is handed to the adapter.
                cr.moveToFirst(); 
            }
            
            adapter.loadTask = null;
            // Any exception above skips the remaining steps, leaving loadTask set and the old
            // cursor in place; a null cursor also leaves the old one.
            if (cr != null)
                adapter.changeCursor(cr);
        } catch (Exception ex) {
        }

    }

    @Override

    public final void onPreExecute() {}
}
