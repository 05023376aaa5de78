/*
 * Responds to the playback controls' fade animation: the grid's child layout animation is turned
 * off while the fade runs, and the result is settled when it ends. A positive backgroundAlpha at
 * the end is treated as a finished fade-in, anything else as a fade-out. controlsState is reset to
 * 0 in both cases.
 */
package de.zenrotec.dreamepg.leanback;

import android.animation.Animator;

import androidx.leanback.widget.BaseGridView;

import app.animation.FadeCallback;

public final class RowAnimationListener implements Animator.AnimatorListener
{
	public final PlaybackControlsFragment controller;

	public RowAnimationListener(PlaybackControlsFragment controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onAnimationCancel(Animator animation)
	{
	}

	@Override
	public final void onAnimationEnd(Animator animation)
	{
		FadeCallback fragmentHelper;
		if (this.controller.backgroundAlpha > 0)
		{
			// After a fade-in, child layout animation is turned back on, the next hide is
			// scheduled and any fadeAction gets onFadeIn.
			this.controller.setGridAnimateChildLayout(true);
			this.controller.scheduleHide();
			if ((fragmentHelper = this.controller.fadeAction) != null)
			{
				fragmentHelper.onFadeIn();
			}
		} else
		{
			BaseGridView baseGridView = PlaybackControlsFragment.getGridOf(this.controller);
			// After a fade-out, the primary actions are refreshed only when the grid exists and
			// its selection is on position 0.
			if (baseGridView != null && baseGridView.getSelectedPosition() == 0)
			{
				this.controller.updatePrimaryActions(null);
			}
			if ((fragmentHelper = this.controller.fadeAction) != null)
			{
				fragmentHelper.onFadeOut();
			}
		}
		this.controller.controlsState = 0;
	}

	@Override
	public final void onAnimationRepeat(Animator animation)
	{
	}

	@Override
	public final void onAnimationStart(Animator animation)
	{
		this.controller.setGridAnimateChildLayout(false);
	}
}
