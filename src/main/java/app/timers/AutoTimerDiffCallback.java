/*
 * Tells RecyclerView's DiffUtil whether two auto-timer rows are the same entry and whether their
 * shown content changed. Both methods cast each item to EpgEvent2 and then to AutoTimer, so every
 * list item must be an AutoTimer.
 */
package app.timers;

import androidx.recyclerview.widget.DiffUtil;

import app.model2.EpgEvent2;
import autotimer.AutoTimer;

public final class AutoTimerDiffCallback extends DiffUtil.ItemCallback 
{
    @Override
    public final boolean areContentsTheSame(Object oldItem, Object newItem)
    {
        EpgEvent2 oldItemEpg = (EpgEvent2)oldItem;
        EpgEvent2 newItemEpg = (EpgEvent2)newItem;

        // Content counts as unchanged only when both title and name match; a null title or name on
        // the old item always reports a change, so that row is rebound.
        return oldItemEpg.getTitle() != null && oldItemEpg.getTitle().equals(newItemEpg.getTitle()) && 
               ((AutoTimer)oldItemEpg).getName() != null && ((AutoTimer)oldItemEpg).getName().equals(((AutoTimer)newItemEpg).getName());
    }

    @Override
    public final boolean areItemsTheSame(Object oldItem, Object newItem) 
    {
        EpgEvent2 oldItemEpg = (EpgEvent2)oldItem;
        EpgEvent2 newItemEpg = (EpgEvent2)newItem;

        // Identity is the AutoTimer id; a null old id never matches, not even another null id.
        return ((AutoTimer)oldItemEpg).id != null && ((AutoTimer)oldItemEpg).id.equals(((AutoTimer)newItemEpg).id);
    }
}
