/*
 * Passes each key event the rows grid intercepts to the LetterIndexFragment.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

/**
 * Hands the rows' key events to the LetterIndexFragment.
 */
public final class LetterKeyInterceptListener implements BaseGridView.OnKeyInterceptListener {
	public final LetterIndexFragment fragment;

	public LetterKeyInterceptListener(LetterIndexFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onInterceptKeyEvent(KeyEvent event) {
		// This is the same handleInputEvent that the touch listener calls, and a true result
		// consumes the event.
		return fragment.handleInputEvent(event);
	}
}
