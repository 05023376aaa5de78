/*
 * Passes each touch event the rows grid intercepts to the BouquetRowsFragment.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

/**
 * Hands the rows' touch events to the BouquetRowsFragment.
 */
public final class StatusHolder implements BaseGridView.OnTouchInterceptListener {
	public final BouquetRowsFragment fragment;

	public StatusHolder(BouquetRowsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// The touch goes to the same handleKeyEvent that BasePreferenceFragment calls, and a true
		// result consumes it.
		return fragment.handleKeyEvent(event);
	}
}
