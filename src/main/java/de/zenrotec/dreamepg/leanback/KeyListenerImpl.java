/*
 * Passes each key event the rows grid intercepts to the ChannelEpgFragment.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

/**
 * Hands the rows' key events to the ChannelEpgFragment.
 */
public final class KeyListenerImpl implements BaseGridView.OnKeyInterceptListener {
	public final ChannelEpgFragment fragment;

	public KeyListenerImpl(ChannelEpgFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onInterceptKeyEvent(KeyEvent event) {
		// A true result from the fragment consumes the key before the grid can handle it.
		return fragment.handleKeyEvent(event);
	}
}
