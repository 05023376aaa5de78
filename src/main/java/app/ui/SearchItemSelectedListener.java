/*
 * Rechecks the search bar's visibility on every selection change in the results, ignoring which
 * item or row was picked.
 */
package app.ui;

import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

public final class SearchItemSelectedListener implements OnItemViewSelectedListener {
    public final SearchController owner;

    public SearchItemSelectedListener(SearchController controller) {
        this.owner = controller;
    }

    /**
     * Called by leanback each time the selected item moves.
     */
    @Override
    public final void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        Row rowObj = (Row) row;
        owner.updateSearchBarVisibility();
    }
}
