/*
 * Passes each touch event the grid sees to the details fragment's handleKeyEvent, and returns its
 * result, which decides whether the grid intercepts the event.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

public final class GridTouchInterceptor2 implements BaseGridView.OnTouchInterceptListener
{
	public final ProgramDetailsFragment fragment;

	public GridTouchInterceptor2(ProgramDetailsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event)
	{
		boolean intercepted =  this.fragment.handleKeyEvent(event);
		
		return intercepted;
	}
}
