/*
 * Passes each touch event a leanback grid intercepts to the fragment's handleInput, whose boolean
 * result tells the grid whether the touch was consumed.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

public final class TouchInterceptRelay implements BaseGridView.OnTouchInterceptListener {

	public final PlaybackControlsFragment fragment;

	public TouchInterceptRelay(PlaybackControlsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		return fragment.handleInput(event);
	}

}
