/*
 * Leanback item-selection listener whose callback only copies the row into a local and changes no
 * state.
 */
package app.ui;

import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

public final class RowSelectionListener implements OnItemViewSelectedListener
{
	/**
	 * Selection has no effect.
	 */
	@Override
	public final void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row)
	{
		Row row2 = row;
	}
}
