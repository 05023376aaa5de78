/*
 * Passes every touch event intercepted by a grid view to TvMainFragment.handleListInput. Its
 * boolean result decides whether the grid treats the event as consumed.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

public final class TouchInterceptListener implements BaseGridView.OnTouchInterceptListener
{
	public final TvMainFragment tvMainFragment;

	public TouchInterceptListener(TvMainFragment tvMainFragment)
	{
		this.tvMainFragment = tvMainFragment;
	}

	@Override // androidx.leanback.widget.BaseGridView.OnTouchInterceptListener
	public final boolean onInterceptTouchEvent(MotionEvent motionEvent)
	{
		return this.tvMainFragment.handleListInput(motionEvent);
	}
}
