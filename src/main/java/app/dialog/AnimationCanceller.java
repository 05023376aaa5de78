/*
 * Immutable holder that pairs two views with one animator, so a single task receives all three; it
 * has no behaviour of its own.
 */
package app.dialog;

import android.animation.Animator;
import android.view.View;

/** Two views that TaskRunnable 27 hides before cancelling the animator that shows them. */
public final class AnimationCanceller {
    public final View firstView, secondView;
    public final Animator animator;

    public AnimationCanceller(View firstView, View secondView, Animator animator) {
        this.firstView = firstView;
        this.secondView = secondView;
        this.animator = animator;
    }
}
