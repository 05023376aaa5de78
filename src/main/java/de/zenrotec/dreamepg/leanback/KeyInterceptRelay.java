/*
 * Forwards each key event a leanback grid intercepts to ProgramDetailsFragment.handleKeyEvent; a
 * true result marks the key as consumed.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

public final class KeyInterceptRelay implements BaseGridView.OnKeyInterceptListener {
	public final ProgramDetailsFragment keyHandler;

	public KeyInterceptRelay(ProgramDetailsFragment keyHandler) {
		this.keyHandler = keyHandler;
	}

	@Override
	public final boolean onInterceptKeyEvent(KeyEvent event) {
		return keyHandler.handleKeyEvent(event);
	}
}
