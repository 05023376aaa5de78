/*
 * DiffUtil callback for EpgEvent2 lists that treats two items as the same, and as unchanged, only
 * when their titles are equal; a null old title always counts as different.
 */
package app.dialogs;

import androidx.recyclerview.widget.DiffUtil;

import app.model2.EpgEvent2;

public final class ItemDiffCallback extends DiffUtil.ItemCallback {
    @Override
    public boolean areItemsTheSame(Object oldItem, Object newItem) {
        EpgEvent2 oldEvent = (EpgEvent2) oldItem;
        EpgEvent2 newEvent = (EpgEvent2) newItem;
        // Time and id are not compared, so both checks see events with the same title as
        // identical.
        return oldEvent.getTitle() != null && oldEvent.getTitle().equals(newEvent.getTitle());
    }

    @Override
    public boolean areContentsTheSame(Object oldItem, Object newItem) {
        EpgEvent2 oldEvent = (EpgEvent2) oldItem;
        EpgEvent2 newEvent = (EpgEvent2) newItem;
        return oldEvent.getTitle() != null && oldEvent.getTitle().equals(newEvent.getTitle());
    }
}
