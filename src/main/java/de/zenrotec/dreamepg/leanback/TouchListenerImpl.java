/*
 * Passes each touch event the rows grid intercepts to the ChannelEpgFragment.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

/**
 * Hands the rows' touch events to the ChannelEpgFragment.
 */
public final class TouchListenerImpl implements BaseGridView.OnTouchInterceptListener {
	public final ChannelEpgFragment fragment;

	public TouchListenerImpl(ChannelEpgFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// The touch goes to the same handleKeyEvent that KeyListenerImpl calls, and a true result
		// consumes it.
		return fragment.handleKeyEvent(event);
	}
}
