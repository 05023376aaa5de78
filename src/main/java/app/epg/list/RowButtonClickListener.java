/*
 * Listener for a row's movie or folder icon; kind tells which icon was built, while the click
 * always goes to showEventDetails.
 */
package app.epg.list;

import android.view.View;

import app.model2.EpgEvent2;

/**
 * Row button click of a list adapter: 1 the movie icon of an EPG row, 2 the folder icon of a
 * grouped movie row. Both open the event, which for a folder lists its movies.
 */
public final class RowButtonClickListener implements View.OnClickListener {

	public final EpgListAdapter adapter;
	public final EpgEvent2 event;
	public final int kind;

	public RowButtonClickListener(EpgListAdapter adapter, EpgEvent2 event, int kind) {
		this.adapter = adapter;
		this.event = event;
		this.kind = kind;
	}

	@Override
	public void onClick(View v) {
		adapter.showEventDetails(event);
	}
}
