/*
 * Recomputes the playback controls' bottom space whenever the observed leanback adapter reports a
 * data change, by calling updateBottomSpace with null.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.ObjectAdapter;

public final class AdapterChangeObserver extends ObjectAdapter.DataObserver
{
	public final PlaybackControlsFragment controller;

	public AdapterChangeObserver(PlaybackControlsFragment controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onChanged()
	{
		this.controller.updateBottomSpace(null);
	}
}
