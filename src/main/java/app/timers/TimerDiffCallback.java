/*
 * Drives DiffUtil updates for ordinary timer rows. areItemsTheSame pairs old and new rows by
 * serviceId, and areContentsTheSame decides whether a paired row must be rebound by comparing
 * title, status and flags.
 */
package app.timers;

import androidx.recyclerview.widget.DiffUtil;

import app.model2.EpgEvent2;

public final class TimerDiffCallback extends DiffUtil.ItemCallback 
{
    @Override
    public final boolean areContentsTheSame(Object oldItem, Object newItem) 
    {
        EpgEvent2 oldItemEpg = (EpgEvent2)oldItem;
        EpgEvent2 newItemEpg = (EpgEvent2)newItem;

        // A null title on the old item always reports changed content, so such rows are rebound on
        // every diff even when nothing else differs.
        return oldItemEpg.getTitle() != null && 
               oldItemEpg.getTitle().equals(newItemEpg.getTitle()) && 
               oldItemEpg.getStatus() == newItemEpg.getStatus() && 
               oldItemEpg.getFlags() == newItemEpg.getFlags();
    }

    @Override
    public final boolean areItemsTheSame(Object oldItem, Object newItem) 
    {
        EpgEvent2 oldItemEpg = (EpgEvent2)oldItem;
        EpgEvent2 newItemEpg = (EpgEvent2)newItem;

        // Rows are matched by serviceId, which holds the timer's event id (e2eit), not its service.
        return oldItemEpg.serviceId != null && oldItemEpg.serviceId.equals(newItemEpg.serviceId);
    }
}
