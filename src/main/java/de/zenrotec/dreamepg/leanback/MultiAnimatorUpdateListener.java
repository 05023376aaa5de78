/*
 * One animator update listener serves two animations, chosen by kind. Kind 0 copies an Integer
 * animated value into the fragment's background alpha and applies it to the background drawable.
 * Kind 1 fades and slides the fragment's first item view using a Float value. The target must be a
 * PlaybackControlsFragment, and the animator's value type must match the kind or the cast fails.
 */
package de.zenrotec.dreamepg.leanback;

import android.animation.ValueAnimator;
import android.view.View;


public final class MultiAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
	public final Object target;
	public final int kind;

	public MultiAnimatorUpdateListener(Object object, int mode)
	{
		kind = mode;

		target = object;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animator)
	{
		switch (kind)
		{
			case 0 :
				PlaybackControlsFragment fragment = (PlaybackControlsFragment) target;

				// The alpha is stored even when no background view exists yet, so the fragment
				// keeps the latest value.
				fragment.backgroundAlpha = ( (Integer) animator.getAnimatedValue()).intValue();

				if (fragment.backgroundView != null)
					fragment.backgroundView.getBackground().setAlpha(fragment.backgroundAlpha);

				break;

			case 1 :
				PlaybackControlsFragment fragment1 = (PlaybackControlsFragment) target;
				View firstView = fragment1.getFirstItemView();

				if (firstView != null)
				{
					float controlsAlpha = ( (Float) animator.getAnimatedValue()).floatValue();

					firstView.setAlpha(controlsAlpha);
					// The offset shrinks as the view fades in: at alpha 0.25 with translationY 100
					// it is 75, and at alpha 1 it is 0.
					firstView.setTranslationY( (1.0F - controlsAlpha) * fragment1.translationY);
				}

				break;


		}
	}
}
