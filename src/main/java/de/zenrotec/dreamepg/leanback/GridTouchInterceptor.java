/*
 * Hands every touch event the grid intercepts to the channel list fragment, whose true result
 * keeps the grid from handling it.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

public final class GridTouchInterceptor implements BaseGridView.OnTouchInterceptListener {
	private final ChannelListFragment controller;

	public GridTouchInterceptor(ChannelListFragment pc) {
		this.controller = pc;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return controller.handleInputEvent(event);
	}
}
