/*
 * Abstract list helper whose subclasses supply their rows as a Cursor; every superclass argument
 * is passed as null or zero.
 */
package app.epg.single;

import android.database.Cursor;

import app.epg.list.ContextMenuHelper;

public abstract class CursorListAdapter extends ContextMenuHelper {
    public abstract Cursor queryCursor();

    protected CursorListAdapter() {
        super(null, 0, null, null, null, null, null, null);
    }
}
