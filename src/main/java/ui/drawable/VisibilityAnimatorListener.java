/*
 * When an animation ends, mode 0 pins the CircleAnimationView's fraction at 1. Other modes make
 * its indicator invisible (still taking layout space) and reset the fraction to 0.
 */
package ui.drawable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class VisibilityAnimatorListener extends AnimatorListenerAdapter {
	public final int mode;
	public final CircleAnimationView target;

	public VisibilityAnimatorListener(final CircleAnimationView target,
			final int mode) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onAnimationEnd(final Animator animator) {
		switch (mode) {
		case 0:
			CircleAnimationView.setFraction(target, 1.0F);
			return;
		default:
			target.indicator.setVisibility(View.INVISIBLE);
			CircleAnimationView.setFraction(target, 0.0F);
		}
	}
}
