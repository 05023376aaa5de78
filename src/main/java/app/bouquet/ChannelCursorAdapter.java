/*
 * Base for channel adapters that supply their own Cursor through queryCursor, which
 * ChannelListTask calls in mode 0 from its background work.
 */
package app.bouquet;

import android.database.Cursor;

import java.util.HashMap;

import app.epg.list.ContextMenuHelper;

public abstract class ChannelCursorAdapter extends ContextMenuHelper {
    public static final HashMap cache = new HashMap<>();

    protected ChannelCursorAdapter() {
        super(null, 0, null, null, null, null, null, null);
    }

    public abstract Cursor queryCursor();
}
