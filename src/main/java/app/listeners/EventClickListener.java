/*
 * Forwards a timer icon tap to the adapter's listener, together with the adapter's activity and
 * the row's event.
 */
package app.listeners;

import android.view.View;

import app.epg.list.EpgListAdapter;
import app.model2.EpgEvent2;

/** Timer icon click of an EpgListAdapter row: opens the editor of the event's timer. */
public final class EventClickListener implements View.OnClickListener {

	public final EpgListAdapter adapter;
	public final EpgEvent2 event;
	public final int kind;

	public EventClickListener(EpgListAdapter adapter, EpgEvent2 event, int kind) {
		this.adapter = adapter;
		this.event = event;
		this.kind = kind;
	}

	@Override
	public void onClick(View v) {
		// Without a listener the tap is ignored. Passing false opens the existing timer rather
		// than adding one.
		if (adapter.listener != null) {
			adapter.listener.showTimerEditor(adapter.activity, false, event);
		}
	}
}
