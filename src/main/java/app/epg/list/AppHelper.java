/*
 * Long-click listener for the picon or name of an EpgListAdapter row; it calls handleClick with
 * the service name and true for a long press.
 */
package app.epg.list;

import android.view.View;

import app.model2.EpgEvent2;

/** Picon or channel name long click of an EpgListAdapter row: runs the channel action set for it. */
public final class AppHelper implements View.OnLongClickListener {

	public final EpgListAdapter adapter;
	public final String serviceName;
	public final EpgEvent2 event;
	public final int source;

	public AppHelper(EpgListAdapter adapter, String serviceName, EpgEvent2 event, int source) {
		this.adapter = adapter;
		this.serviceName = serviceName;
		this.event = event;
		this.source = source;
	}

	@Override
	public boolean onLongClick(View v) {
		adapter.handleClick(serviceName, true);
		// Consumes the long press, so the short-click action does not also run.
		return true;
	}
}
