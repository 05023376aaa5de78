/*
 * Passes each touch event that the grid intercepts to PlaybackFragment.handleInputEvent and
 * returns its result, letting the fragment decide whether the grid consumes the event.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

public final class TouchInterceptForwarder implements BaseGridView.OnTouchInterceptListener
{
	public final PlaybackFragment target;

	public TouchInterceptForwarder(PlaybackFragment playbackFragment)
	{
		target = playbackFragment;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event)
	{
		return target.handleInputEvent(event);
	}
}
