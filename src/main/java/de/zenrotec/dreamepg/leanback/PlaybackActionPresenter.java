/*
 * Description presenter that holds its activity through a WeakReference, so it does not keep the
 * activity reachable, and sets kind to 1 when built from a TVVideoActivity and 0 otherwise.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;

import de.zenrotec.dreamepg.TVVideoActivity;

import java.lang.ref.WeakReference;

public final class PlaybackActionPresenter extends DescriptionPresenter
{
	public final WeakReference activityRef;
	public final int kind;
	
	public PlaybackActionPresenter(Activity activity)
	{
		this.kind = 0;
		this.activityRef = new WeakReference<>(activity);
	}

	/**
	 * Overload resolution picks this constructor only when the argument's static type is
	 * TVVideoActivity.
	 */
	public PlaybackActionPresenter(TVVideoActivity activity)
	{
		this.kind = 1;
		this.activityRef = new WeakReference<>(activity);
	}
}
