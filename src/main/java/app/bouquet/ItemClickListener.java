/*
 * Handles taps on a bouquet selection row: in every mode it asks the adapter to select the item at
 * the holder's current adapter position, read at click time so that moves since binding are taken
 * into account.
 */
package app.bouquet;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemClickListener implements View.OnClickListener {
    public final int mode;
    public final BouquetSelectionAdapter owner;
    public final RecyclerView.ViewHolder holder;

    public ItemClickListener(BouquetSelectionAdapter owner, RecyclerView.ViewHolder holder, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void onClick(View clicked) {
        switch (this.mode) {
            default:
                this.owner.selectItem(this.holder.getAdapterPosition());
        }
    }
}
