/*
 * Tells DiffUtil that two events match, both as items and in content, exactly when their titles
 * are equal; an event with a null title never matches, not even itself.
 */
package app.bouquet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import app.model2.EpgEvent2;

public final class ServiceDiffCallback extends DiffUtil.ItemCallback<EpgEvent2> {
    @Override
    public final boolean areItemsTheSame(@NonNull final EpgEvent2 oldEvent, @NonNull final EpgEvent2 newEvent) {
        return oldEvent.getTitle() != null && oldEvent.getTitle().equals(newEvent.getTitle());
    }

    @Override
    public final boolean areContentsTheSame(@NonNull final EpgEvent2 oldEvent, @NonNull final EpgEvent2 newEvent) {
        return oldEvent.getTitle() != null && oldEvent.getTitle().equals(newEvent.getTitle());
    }
}
