package app.ui;

import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

public final class RowSelectionListener implements OnItemViewSelectedListener
{
	/**
	 * Selection has no effect other than the cast, which throws if the row object is not a
	 * leanback Row.
	 */
	@Override
	public final void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row)
	{
		Row row2 = (Row) row;
	}
}
