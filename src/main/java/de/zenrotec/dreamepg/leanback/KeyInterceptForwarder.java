/*
 * Passes each key event that the grid intercepts to PlaybackFragment.handleInputEvent and returns
 * its answer, so the fragment decides whether the grid consumes it.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

public final class KeyInterceptForwarder implements BaseGridView.OnKeyInterceptListener
{
	public final PlaybackFragment target;

	public KeyInterceptForwarder(PlaybackFragment playbackFragment)
	{
		target = playbackFragment;
	}

	@Override
	public final boolean onInterceptKeyEvent(KeyEvent event)
	{
		return target.handleInputEvent(event);
	}
}
