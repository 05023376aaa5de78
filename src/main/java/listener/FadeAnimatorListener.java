/*
 * Runs on every frame of the fade animator, setting alpha and a vertical offset on the views
 * gathered by the layer listener. It skips the first row and any view that the fragment's grid
 * does not hold. Nothing happens while the fragment has no grid.
 */
package listener;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;

import de.zenrotec.dreamepg.leanback.LayerAnimatorListener;
import de.zenrotec.dreamepg.leanback.PlaybackControlsFragment;

/**
 * Fades the rows below the first one together with the controls: each view that the layer
 * listener collected, other than row 0, takes the animated alpha and slides by the rest of the
 * fragment's offset. The kind is the fade's layer (1 = secondary rows).
 */
public final class FadeAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final PlaybackControlsFragment fragment;
    public final LayerAnimatorListener layerListener;

    public FadeAnimatorListener(PlaybackControlsFragment fragment, LayerAnimatorListener layerListener, int kind) {
        this.fragment = fragment;
        this.layerListener = layerListener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        VerticalGridView grid = PlaybackControlsFragment.getGridOf(fragment);
        // No grid, for example before the fragment has built its views, means the frame is
        // skipped.
        if (grid == null)
            return;
        // The animator must produce Float values, as ofFloat does; any other type fails on this
        // cast.
        float alpha = (Float) animator.getAnimatedValue();
        for (Object o : layerListener.views) {
            View view = (View) o;
            // Position 0 is the first row, and -1 is a view this grid has not bound, so both are
            // left alone.
            if (grid.getChildAdapterPosition(view) > 0) {
                view.setAlpha(alpha);
                // At alpha 1 the offset is 0; at alpha 0.25 with translationY 80, the view sits 60
                // px down.
                view.setTranslationY((1.0F - alpha) * fragment.translationY);
            }
        }
    }
}
