/*
 * Passes each touch event the rows grid intercepts to the LetterIndexFragment.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

/**
 * Hands the rows' touch events to the LetterIndexFragment.
 */
public final class LetterTouchInterceptListener implements BaseGridView.OnTouchInterceptListener {
	public final LetterIndexFragment fragment;

	public LetterTouchInterceptListener(LetterIndexFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// Key and touch events reach the same handleInputEvent, and a true result keeps the grid
		// from handling the touch.
		return fragment.handleInputEvent(event);
	}
}
