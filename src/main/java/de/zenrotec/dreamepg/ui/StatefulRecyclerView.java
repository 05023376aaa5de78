/*
 * Carries the layout manager's scroll position across an adapter swap: saving instance state keeps
 * a copy of it, and the next setAdapter call restores that copy and then drops it.
 */
package de.zenrotec.dreamepg.ui;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that keeps the scroll state saved by onSaveInstanceState and puts it back when
 * the next adapter is set, so a reloaded list stays where it was.
 */
public class StatefulRecyclerView extends RecyclerView {

	private Parcelable layoutState;

	public StatefulRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		if (getLayoutManager() != null) {
			// Taken only when a layout manager is attached; without one, any state from an earlier
			// save stays held.
			layoutState = getLayoutManager().onSaveInstanceState();
		}
		return super.onSaveInstanceState();
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// The new adapter is set first, and the saved position is then restored on top of it.
		super.setAdapter(adapter);
		if (layoutState != null && getLayoutManager() != null) {
			getLayoutManager().onRestoreInstanceState(layoutState);
			// Cleared so the state is used only once; later adapter changes keep the current
			// position until the next save.
			layoutState = null;
		}
	}
}
