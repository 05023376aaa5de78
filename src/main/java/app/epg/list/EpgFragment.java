/*
 * Click listener for the picon or name of an EpgListAdapter row; it calls handleClick with the
 * service name and false, meaning a short click.
 */
package app.epg.list;

import android.view.View;

import app.model2.EpgEvent2;

/** Picon or channel name click of an EpgListAdapter row: runs the channel action set for it. */
public final class EpgFragment implements View.OnClickListener {

	public final EpgListAdapter adapter;
	public final String serviceName;
	public final EpgEvent2 event;
	public final int source;

	public EpgFragment(EpgListAdapter adapter, String serviceName, EpgEvent2 event, int source) {
		this.adapter = adapter;
		this.serviceName = serviceName;
		this.event = event;
		this.source = source;
	}

	@Override
	public void onClick(View v) {
		adapter.handleClick(serviceName, false);
	}
}
