/*
 * Loads the download list off the main thread and hands the new cursor to a DownloadRowAdapter.
 * doInBackground asks the database for downloads with a list of the values 0, 1 and -1. When a
 * changed download was given, it also finds that download's row by uid. onPostExecute then either
 * swaps the cursor and refreshes just that row, or swaps it for a full refresh. The cursor and
 * position fields carry the results from the background step to the UI step.
 */
package app.locations;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import app.epg2.AppController;
import app.model2.FileInfo;
import app.ui.ProfilePreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class DownloadCursorLoadTask extends AsyncTask<Void, Void, Void>
{
    public final DownloadRowAdapter adapter;
    /**
     * Held weakly so a running task does not keep the context alive.
     */
    public final WeakReference contextRef;
    public Cursor cursor;
    public final FileInfo downloadItem;
    /**
     * Row index of downloadItem in the new cursor, or -1 when no item was given or its uid was not
     * found.
     */
    public int position;

    @Override
    public void onPreExecute()
    {
    }

    public DownloadCursorLoadTask(DownloadRowAdapter recordingRowAdapter, Context context, FileInfo downloadItem)
    {
        position = -1;
        contextRef = new WeakReference(context);
        adapter = recordingRowAdapter;
        this.downloadItem = downloadItem;
    }

    @Override
    public Void doInBackground(Void... voidArr)
    {
        ArrayList arrayList = new ArrayList();
        arrayList.add(Integer.valueOf(0));
        arrayList.add(Integer.valueOf(1));
        arrayList.add(Integer.valueOf(-1));
        cursor = AppController.getInstanceWithContext((Context) contextRef.get()).database.getDownloads(arrayList);
        position = -1;
        // Locate the changed download so only its row gets refreshed
        if (downloadItem != null)
        {
            Cursor cursor = this.cursor;
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex("uid");
            // Counts rows from 0 as the cursor advances, so a uid found on the third row sets
            // position 2.
            int i = 0;
            while (!cursor.isAfterLast())
            {
                if (downloadItem.id.equals(cursor.getString(columnIndex)))
                {
                    position = i;
                    break;
                }
                cursor.moveToNext();
                i++;
            }
            // Rewinds so the adapter receives the cursor at its first row.
            cursor.moveToFirst();
        }
        if (ProfilePreferences.getInstanceFor((Context) contextRef.get()).getBoolean2("check_usepicons", true))
        {
            ArrayList arrayList2 = new ArrayList();
            Cursor cursor2 = this.cursor;
            cursor2.moveToFirst();
            int columnIndex2 = cursor2.getColumnIndex("serviceref");
            while (!cursor2.isAfterLast())
            {
                arrayList2.add(cursor2.getString(columnIndex2));
                cursor2.moveToNext();
            }
            cursor2.moveToFirst();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void voidR)
    {
        Cursor cursor = this.cursor;
        int i = position;
        DownloadRowAdapter recordingRowAdapter = this.adapter;
        try
        {
            // A found position means only one row changed, so the cursor is swapped with
            // suppressCursorChange set to skip the adapter's full change notification, and only
            // row i is reported as changed.
            if (i > -1)
            {
                if (cursor != null)
                {
                    recordingRowAdapter.suppressCursorChange = true;
                    try
                    {
                        recordingRowAdapter.changeCursor(cursor);
                    }
                    finally
                    {
                        // Reset in finally so a throwing changeCursor cannot leave the adapter
                        // ignoring later cursor changes.
                        recordingRowAdapter.suppressCursorChange = false;
                    }
                }
                recordingRowAdapter.notifyItemRangeChanged(i, 1);
            }
            else if (cursor != null)
            {
                // No position, because the item is new, absent or was not found: a plain swap, so
                // the whole row rebinds.
                recordingRowAdapter.changeCursor(cursor);
            }
        }
        catch (Exception ignored)
        {
        }
    }
}
