/*
 * Diff callback that treats two ChannelInfo items as the same item, and as having the same
 * contents, exactly when their names are equal, case included. Any other pair counts as different,
 * so a renamed channel shows up as a removal plus an insertion rather than an update.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.DiffCallback;

import app.model2.ChannelInfo;

public final class ItemDiffCallback extends DiffCallback
{
	@Override // androidx.leanback.widget.DiffCallback
	public final boolean areContentsTheSame(Object obj, Object obj2)
	{
		if (obj instanceof ChannelInfo && (obj2 instanceof ChannelInfo))
		{
			return ((ChannelInfo) obj).name.equals(((ChannelInfo) obj2).name);
		}
		return false;
	}

	@Override // androidx.leanback.widget.DiffCallback
	public final boolean areItemsTheSame(Object obj, Object obj2)
	{
		if (obj instanceof ChannelInfo && (obj2 instanceof ChannelInfo))
		{
			return ((ChannelInfo) obj).name.equals(((ChannelInfo) obj2).name);
		}
		return false;
	}
}
