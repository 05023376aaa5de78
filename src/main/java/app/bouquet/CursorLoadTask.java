/*
 * Loads a Cursor off the UI thread and installs it in the owning list adapter afterwards; mode 0
 * treats the owner as a BouquetDetailAdapter, any other mode as a CursorListAdapter.
 * doInBackground calls loadCursor, which stores the query result in the cursor field.
 * onPostExecute then calls applyCursor on the UI thread. That clears the adapter's loadTask, swaps
 * in the new cursor and restores the scroll position saved by DreamFragment.savePosition; for the
 * bouquet view it also switches between the list and its empty text.
 */
package app.bouquet;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.zenrotec.dvbc.tv.player.R;

import app.epg.list.ContextMenuHelper;
import app.epg.single.CursorListAdapter;
import app.epg2.AppController;
import app.imports.DreamFragment;
import app.task.TaskManager;

public final class CursorLoadTask extends AsyncTask<Void, Void, Void> {
    /**
     * Written on the background thread in doInBackground and read in onPostExecute; AsyncTask
     * orders these two steps.
     */
    public Cursor cursor;
    public int mode;
    /**
     * Declared as ContextMenuHelper and cast to the concrete adapter type for each mode.
     */
    public final ContextMenuHelper owner;

    // The id argument is not used; the task runs in mode 0
    public CursorLoadTask(BouquetDetailAdapter owner, int viewId) {
        this(owner);
    }

    public CursorLoadTask(BouquetDetailAdapter owner) {
        this.mode = 0;
        this.owner = owner;
    }

    public final void loadCursor() {
        switch (this.mode) {
            case 0:
                this.cursor = ((BouquetDetailAdapter) this.owner).queryBouquetServices();
                return;
            default:
                this.cursor = ((CursorListAdapter) this.owner).queryCursor();
        }
    }

    public final void applyCursor() {
        switch (this.mode) {
            case 0: {
                BouquetDetailAdapter adapter = (BouquetDetailAdapter) this.owner;
                Cursor cursor = this.cursor;
                // loadTask is cleared before the null check, so loading counts as finished even
                // when the query returned no cursor; in that case the adapter keeps its old
                // cursor.
                adapter.loadTask = null;
                if (cursor != null) {
                    adapter.changeCursor(cursor);
                    ListView listView = (ListView) adapter.listView;
                    int id = listView.getId();
                    String tag = adapter.tag;
                    int position = DreamFragment.getStoredPosition(id, tag);
                    // A negative stored position means none was saved; otherwise that row is put
                    // at the top with no offset.
                    if (position >= 0) {
                        listView.setSelectionFromTop(position, 0);
                    }

                    TextView emptyView = adapter.emptyView;
                    // An empty result shows the premium-only title when isLegacyVersion2 holds,
                    // otherwise the no-services text, and hides the list. The else branch restores
                    // the list, so a later non-empty reload undoes the empty state.
                    if (emptyView != null && cursor.getCount() == 0) {
                        Context context = adapter.activity;
                        if (AppController.getInstanceWithContext(context).isLegacyVersion2()) {
                            emptyView.setText(context.getString(R.string.only_premium_title));
                        } else {
                            emptyView.setText(context.getString(R.string.bq_noservices));
                        }

                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                        listView.setVisibility(View.VISIBLE);
                    }
                }
                return;
            }
            default: {
                CursorListAdapter adapter = (CursorListAdapter) this.owner;
                Cursor cursor = this.cursor;
                adapter.loadTask = null;
                if (cursor != null) {
                    adapter.changeCursor(cursor);
                    ListView listView = (ListView) adapter.listView;
                    int id = listView.getId();
                    String tag = adapter.tag;
                    int position = DreamFragment.getStoredPosition(id, tag);
                    if (position >= 0) {
                        listView.setSelectionFromTop(position, 0);
                    }

                    AppController.getInstanceWithContext(null);
                    if (AppController.dialogOpen && cursor.getCount() == 0) {
                        TaskManager.getInstanceForContext(null);
                        throw null;
                    }
                }
            }
        }

    }

    @Override
    public final Void doInBackground(Void... params) {
        switch (this.mode) {
            case 0:
                this.loadCursor();
                return null;
            default:
                this.loadCursor();
                return null;
        }
    }

    @Override
    public final void onPostExecute(Void result) {
        switch (this.mode) {
            case 0:
                this.applyCursor();
                return;
            default:
                this.applyCursor();
        }
    }

    @Override
    public final void onPreExecute() {
    }
}
