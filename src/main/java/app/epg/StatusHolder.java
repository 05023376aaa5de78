/*
 * Diff rules for the now/next list: a row is the same item when its service reference is equal,
 * and unchanged when title and start also agree.
 */
package app.epg;

import androidx.recyclerview.widget.DiffUtil;

import app.model2.EpgEvent2;

/** Rows of the now/next list: one per service, changed when its event's title or start differ. */
public final class StatusHolder extends DiffUtil.ItemCallback<EpgEvent2> {

    @Override
    public boolean areItemsTheSame(EpgEvent2 oldItem, EpgEvent2 newItem) {
        // An old row without a service reference never counts as the same item, so DiffUtil
        // removes and inserts it.
        return oldItem.getServiceRef() != null && oldItem.getServiceRef().equals(newItem.getServiceRef());
    }

    @Override
    public boolean areContentsTheSame(EpgEvent2 oldItem, EpgEvent2 newItem) {
        // A null title counts as changed, so such rows are always redrawn.
        return oldItem.getTitle() != null && oldItem.getTitle().equals(newItem.getTitle()) && oldItem.getStartValue() == newItem.getStartValue();
    }
}
