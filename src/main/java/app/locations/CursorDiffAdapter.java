/*
 * Serves as a base for EPG list adapters that are not fed by a cursor. The cursor query, page info
 * and row-reading hooks return null, and the view type is fixed at 0. Items whose plain null check
 * does not settle them are matched by event key.
 */
package app.locations;

import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.list.ColumnIndices;
import app.epg.list.EpgListAdapter;
import app.model2.EpgEvent2;

public abstract class CursorDiffAdapter extends EpgListAdapter {

    public CursorDiffAdapter(FragmentActivity listOwner, RecyclerView listView, DiffUtil.ItemCallback diffCallback) {
        super(listOwner, null, listView, diffCallback, null, 0);
    }

    @Override
    public final Cursor queryCursor() {
        return null;
    }

    @Override
    public boolean bothNull(EpgEvent2 oldItem, EpgEvent2 newItem) {
        if (super.bothNull(oldItem, newItem)) {
            return true;
        } else if (oldItem != null && newItem != null) {
            // A null key on the old item counts as different, so two keyless events are not
            // matched by this branch.
            return oldItem.getKey() != null && oldItem.getKey().equals(newItem.getKey());
        } else {
            return false;
        }
    }

    // Do nothing
    @Override
    public final ColumnIndices createPageInfo(Cursor cursor) {
        return null;
    }

    // Do nothing
    @Override
    public final EpgEvent2 readEvent(Cursor cursor, ColumnIndices ignored) {
        return null;
    }

    @Override
    public final int getViewType() {
        return 0;
    }
}
