/*
 * Passes every key event intercepted by a grid view to TvMainFragment.handleListInput. Its boolean
 * result decides whether the grid treats the event as consumed.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

public final class KeyInterceptListener implements BaseGridView.OnKeyInterceptListener
{
	public final TvMainFragment tvMainFragment;

	public KeyInterceptListener(TvMainFragment tvMainFragment)
	{
		this.tvMainFragment = tvMainFragment;
	}

	@Override // androidx.leanback.widget.BaseGridView.OnKeyInterceptListener
	public final boolean onInterceptKeyEvent(KeyEvent keyEvent)
	{
		return this.tvMainFragment.handleListInput(keyEvent);
	}
}
