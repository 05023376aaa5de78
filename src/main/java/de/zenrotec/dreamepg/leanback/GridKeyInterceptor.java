/*
 * Hands every key event the grid intercepts to the channel list fragment, whose true result stops
 * the grid from handling it.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

public final class GridKeyInterceptor implements BaseGridView.OnKeyInterceptListener {
	private final ChannelListFragment controller;

	public GridKeyInterceptor(ChannelListFragment pc) {
		this.controller = pc;

	}

	@Override
	public boolean onInterceptKeyEvent(KeyEvent event) {
		return controller.handleInputEvent(event);

	}
}
