/*
 * Animator update listener that fades the description area of the playback controls row. On each
 * frame it applies the animator's current value as alpha to the description view of the row at
 * grid position 0.
 */
package de.zenrotec.dreamepg.leanback;

import android.animation.ValueAnimator;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.PlaybackControlsRowPresenter;
import androidx.leanback.widget.Presenter;

public final class DescriptionAlphaListener implements ValueAnimator.AnimatorUpdateListener
{
	public final PlaybackControlsFragment fragment;

	public DescriptionAlphaListener(PlaybackControlsFragment controlsFragment)
	{
		this.fragment = controlsFragment;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator valueAnimator)
	{
		// When the grid is missing, or position 0 is not bound to a controls row with a
		// description, the frame is skipped without error.
		if (PlaybackControlsFragment.getGridOf(this.fragment) == null)
		{
			return;
		}
		ItemBridgeAdapter.ViewHolder itemViewHolder = (ItemBridgeAdapter.ViewHolder) PlaybackControlsFragment.getGridOf(this.fragment).findViewHolderForPosition(0);
		if (itemViewHolder != null && (itemViewHolder.getViewHolder() instanceof PlaybackControlsRowPresenter.ViewHolder))
		{
			Presenter.ViewHolder viewHolder = ((PlaybackControlsRowPresenter.ViewHolder) itemViewHolder.getViewHolder()).mDescriptionViewHolder;
			if (viewHolder != null)
			{
				// The animated value is cast to Float, so the animator must produce float values,
				// for example one built with ValueAnimator.ofFloat.
				viewHolder.view.setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue());
				return;
			}
		}
	}
}
