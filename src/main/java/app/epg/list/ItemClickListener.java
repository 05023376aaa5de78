/*
 * Row click listener of an EpgListAdapter: opens event details through the adapter except for rows
 * built as headers.
 */
package app.epg.list;

import android.view.View;

import app.model2.EpgEvent2;

/** Row click of an EpgListAdapter: opens the event's details; header rows do nothing. */
public final class ItemClickListener implements View.OnClickListener {

	public final EpgListAdapter adapter;
	public final boolean header;
	public final View view;
	public final EpgEvent2 event;

	public ItemClickListener(EpgListAdapter adapter, boolean header, View view, EpgEvent2 event) {
		this.adapter = adapter;
		this.header = header;
		this.view = view;
		this.event = event;
	}

	@Override
	public void onClick(View v) {
		// Header rows are fixed when the listener is built; the click itself does nothing for
		// them.
		if (!header) {
			adapter.showEventDetails(event);
		}
	}
}
