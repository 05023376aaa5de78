/*
 * On the title view's first layout change, creates a DescriptionPreDrawListener, stores it on the
 * holder and registers it with the holder view's tree observer. Later layout changes find the
 * stored listener and add nothing more.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.View;

import details.DescriptionPreDrawListener;

public final class DescriptionLayoutListener implements View.OnLayoutChangeListener
{
	public final DescriptionViewHolder holder;

	public DescriptionLayoutListener(DescriptionViewHolder holder)
	{
		this.holder = holder;
	}

	@Override
	public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		if (this.holder.preDrawListener == null)
		{
			this.holder.preDrawListener = new DescriptionPreDrawListener(this.holder);
			this.holder.view.getViewTreeObserver().addOnPreDrawListener(this.holder.preDrawListener);
		}
	}
}
