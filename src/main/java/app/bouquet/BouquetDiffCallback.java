/*
 * Makes DiffUtil treat two list entries as the same item with the same contents exactly when their
 * titles are equal, so a renamed entry shows up as a removal plus an insertion.
 */
package app.bouquet;

import androidx.recyclerview.widget.DiffUtil;

import app.model2.EpgEvent2;

public final class BouquetDiffCallback extends DiffUtil.ItemCallback {
    @Override
    public final boolean areContentsTheSame(Object oldItem, Object newItem) {
        EpgEvent2 oldEvent = (EpgEvent2) oldItem;
        EpgEvent2 newEvent = (EpgEvent2) newItem;
        // A null old title makes both checks return false, so such items always count as changed.
        return oldEvent.getTitle() != null && oldEvent.getTitle().equals(newEvent.getTitle());
    }

    @Override
    public final boolean areItemsTheSame(Object oldItem, Object newItem) {
        EpgEvent2 oldEvent = (EpgEvent2) oldItem;
        EpgEvent2 newEvent = (EpgEvent2) newItem;
        return oldEvent.getTitle() != null && oldEvent.getTitle().equals(newEvent.getTitle());
    }
}
