/*
 * Animator listener that gives views a hardware layer while an animation runs and then restores
 * each view's earlier layer type. At start it collects views according to LayerAnimatorListener's
 * mode and fragment and records their current layer types in a parallel list. At end it restores
 * the types by index and clears both lists for the next run.
 */
package de.zenrotec.dreamepg.leanback;

import android.animation.Animator;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class LayerTypeAnimatorListener implements Animator.AnimatorListener
{
	/**
	 * views and layerTypes are parallel: entry i of layerTypes is the layer type that view i had
	 * before the animation.
	 */
	public final ArrayList views = new ArrayList();
	public final ArrayList layerTypes = new ArrayList();

	/**
	 * Cancel does nothing of its own. The Animator framework calls onAnimationEnd after a cancel,
	 * so layer types are still restored.
	 */
	@Override
	public final void onAnimationCancel(Animator animator)
	{
	}

	@Override
	public final void onAnimationEnd(Animator animator)
	{
		// Indexes both lists together, which relies on onAnimationStart having added one layer
		// type for every collected view.
		for (int i = 0; i < this.views.size(); i++)
		{
			((View) this.views.get(i)).setLayerType(((Integer) this.layerTypes.get(i)).intValue(), null);
		}
		this.layerTypes.clear();
		this.views.clear();
	}

	@Override
	public final void onAnimationRepeat(Animator animator)
	{
	}

	@Override
	public final void onAnimationStart(Animator animator)
	{
		ArrayList arrayList = this.views;
		// The downcast means this class only works through LayerAnimatorListener, because any
		// other subclass fails here with a ClassCastException.
		int i = ((LayerAnimatorListener) this).mode;
		PlaybackControlsFragment controlsFragment = ((LayerAnimatorListener) this).fragment;
		switch (i)
		{
			case 0:
				View viewFirstItemView = controlsFragment.getFirstItemView();
				if (viewFirstItemView != null)
				{
					arrayList.add(viewFirstItemView);
				}
				break;
			default:
				// When the fragment has no grid, no views are collected and the animation runs
				// without layer changes.
				if (PlaybackControlsFragment.getGridOf(controlsFragment) != null)
				{
					int childCount = PlaybackControlsFragment.getGridOf(controlsFragment).getChildCount();
					for (int i2 = 0; i2 < childCount; i2++)
					{
						View childAt = PlaybackControlsFragment.getGridOf(controlsFragment).getChildAt(i2);
						if (childAt != null)
						{
							arrayList.add(childAt);
						}
					}
				}
				break;
		}
		// Switch every collected view to a hardware layer while the animation runs
		Iterator it = this.views.iterator();
		while (it.hasNext())
		{
			View view = (View) it.next();
			this.layerTypes.add(Integer.valueOf(view.getLayerType()));
			// Layer type 2 is View.LAYER_TYPE_HARDWARE. The old type is recorded first so that
			// onAnimationEnd can put it back.
			view.setLayerType(2, null);
		}
	}
}
