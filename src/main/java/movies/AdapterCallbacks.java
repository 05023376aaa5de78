/*
 * Tells DiffUtil which movie rows match and when a matched row has to be rebound.
 */
package movies;

import androidx.recyclerview.widget.DiffUtil;

import app.model2.EpgEvent2;

/** Rows of the movie list: one per file, changed when its title or progress differ. */
public final class AdapterCallbacks extends DiffUtil.ItemCallback<EpgEvent2> {

    @Override
    public boolean areItemsTheSame(EpgEvent2 oldItem, EpgEvent2 newItem) {
        // A movie with no file never matches anything, so its row is always replaced rather than
        // updated.
        return oldItem.file != null && oldItem.file.equals(newItem.file);
    }

    @Override
    public boolean areContentsTheSame(EpgEvent2 oldItem, EpgEvent2 newItem) {
        // A null title counts as changed; progress is compared null-safely.
        return oldItem.getDisplayTitle() != null && oldItem.getDisplayTitle().equals(newItem.getDisplayTitle()) && java.util.Objects.equals(oldItem.progress, newItem.progress);
    }
}
