/*
 * Long-click listener of an EpgListAdapter row that hands the row view and its event to
 * toggleSelection.
 */
package app.epg.list;

import android.view.View;

import app.model2.EpgEvent2;

/** Row long click of an EpgListAdapter: selects the event or toggles it in the selection. */
public final class WizardExitStep implements View.OnLongClickListener {

	public final View view;
	public final EpgEvent2 event;
	public final EpgListAdapter adapter;

	public WizardExitStep(View view, EpgEvent2 event, EpgListAdapter adapter) {
		this.view = view;
		this.event = event;
		this.adapter = adapter;
	}

	@Override
	public boolean onLongClick(View v) {
		// The adapter's answer decides whether the long press is consumed.
		return adapter.toggleSelection(view, event);
	}
}
