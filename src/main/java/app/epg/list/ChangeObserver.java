/*
 * Observer on an EpgListAdapter that shows its empty text while itemCount is 0 and hides it
 * otherwise.
 */
package app.epg.list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Shows the adapter's empty text while it has no rows. */
public final class ChangeObserver extends RecyclerView.AdapterDataObserver {

	public final EpgListAdapter adapter;

	public ChangeObserver(EpgListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onChanged() {
		// Null when the adapter's page has no empty text view, and then nothing is shown.
		TextView empty = adapter.getTextView();
		if (empty != null) {
			// The text is set on every change, since the adapter may give a different resource for
			// different states.
			empty.setText(adapter.getEmptyTextResId());
			empty.setVisibility(adapter.itemCount == 0 ? View.VISIBLE : View.GONE);
		}
	}
}
