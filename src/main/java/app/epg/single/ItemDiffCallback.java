/*
 * DiffUtil item callback for EpgEvent2 lists: two events are the same item when their ids match,
 * and unchanged when their name and duration match as well.
 */
package app.epg.single;

import androidx.recyclerview.widget.DiffUtil;

import app.model2.EpgEvent2;

public final class ItemDiffCallback extends DiffUtil.ItemCallback {
    @Override
    public final boolean areContentsTheSame(Object oldItem, Object newItem) {
        int i;
        EpgEvent2 oldEvent = (EpgEvent2) oldItem;
        EpgEvent2 newEvent = (EpgEvent2) newItem;
        // A null old name counts as changed even when the new name is also null, so such rows are
        // rebound.
        if (oldEvent.getId() == newEvent.getId() && oldEvent.getName() != null && oldEvent.getName().equals(newEvent.getName()) && oldEvent.getDuration() == newEvent.getDuration()) {
            i = 1;
        } else {
            i = 0;
        }
        if (i != 0) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean areItemsTheSame(Object oldItem, Object newItem) {
        // DiffUtil asks this first and calls areContentsTheSame only for pairs found equal here.
        int i;
        EpgEvent2 oldEvent = (EpgEvent2) oldItem;
        EpgEvent2 newEvent = (EpgEvent2) newItem;
        if (oldEvent.getId() == newEvent.getId()) {
            i = 1;
        } else {
            i = 0;
        }
        if (i != 0) {
            return true;
        }
        return false;
    }
}
