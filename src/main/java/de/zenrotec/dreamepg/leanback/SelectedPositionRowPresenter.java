/*
 * List row presenter that, after the normal bind, moves each bound row's grid selection to the
 * position fixed at construction, so every row it binds starts on the same item.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

public final class SelectedPositionRowPresenter extends ListRowPresenter
{
    public final int selectedPosition;

    public SelectedPositionRowPresenter(final int n) {
        super();
        this.selectedPosition = n;
    }

    @Override
    public final void onBindRowViewHolder(final RowPresenter.ViewHolder viewHolder, final Object o) {
        super.onBindRowViewHolder(viewHolder, o);
        ((ListRowPresenter.ViewHolder)viewHolder).getGridView().setSelectedPosition(this.selectedPosition);
    }
}
