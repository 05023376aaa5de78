/*
 * Forwards every key event that a leanback grid intercepts to the playback fragment's handleInput;
 * a true result consumes the key before the grid handles it.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

public final class KeyInterceptDelegate implements BaseGridView.OnKeyInterceptListener
{

	public final PlaybackControlsFragment delegate;

	public KeyInterceptDelegate(PlaybackControlsFragment playbackFragment)
	{
		delegate = playbackFragment;
	}

	@Override
	public boolean onInterceptKeyEvent(KeyEvent event)
	{
		return delegate.handleInput(event);
	}

}
