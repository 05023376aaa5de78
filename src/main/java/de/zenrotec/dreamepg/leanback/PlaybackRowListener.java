/*
 * Keeps row views in step with the owning PlaybackControlsFragment's fade state. It hides a row
 * when it attaches in a faded state and restores full opacity and position when it detaches. Row 0
 * also gets pending primary actions and bottom spacing.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.PlaybackControlsRowPresenter;
import androidx.leanback.widget.Presenter;

public final class PlaybackRowListener extends ItemBridgeAdapter.AdapterListener
{
	public final PlaybackControlsFragment owner;

	public PlaybackRowListener(PlaybackControlsFragment c)
	{
		super();
		this.owner = c;
	}

	@Override
	public final void onAttachedToWindow(ItemBridgeAdapter.ViewHolder vh)
	{
		int ctrlState = this.owner.controlsState;
		// && binds tighter than ||, so the view is made transparent when controlsState is 2, or
		// when it is 0 and backgroundAlpha is 0.
		if (ctrlState == 0 && this.owner.backgroundAlpha == 0 || ctrlState == 2)
		{
			Presenter.ViewHolder viewHolder2 = vh.getViewHolder();
			viewHolder2.view.setAlpha(0);
		}
		// Only row 0 takes deferred primary-action updates, and only while primaryActionsPending
		// is set.
		if (vh.getPosition() == 0 && this.owner.primaryActionsPending)
		{
			this.owner.updatePrimaryActions(vh);
		}
	}

	@Override
	public final void onDetachedFromWindow(ItemBridgeAdapter.ViewHolder vh)
	{
		Presenter.ViewHolder viewHolder2 = vh.getViewHolder();
		// Resetting alpha and translation stops a recycled view from keeping a faded or shifted
		// state.
		viewHolder2.view.setAlpha(1);
		viewHolder2 = vh.getViewHolder();
		viewHolder2.view.setTranslationY(0);
		viewHolder2 = vh.getViewHolder();
		if (viewHolder2 instanceof PlaybackControlsRowPresenter.ViewHolder)
		{
			viewHolder2 = vh.getViewHolder();
			Presenter.ViewHolder descRow = ((PlaybackControlsRowPresenter.ViewHolder) viewHolder2).mDescriptionViewHolder;
			if (descRow != null)
			{
				descRow.view.setAlpha(1);
			}
		}
	}

	@Override
	public final void onBind(ItemBridgeAdapter.ViewHolder vh)
	{
		if (vh.getPosition() == 0)
		{
			this.owner.updateBottomSpace(vh);
		}
	}
}
