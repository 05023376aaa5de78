/*
 * Supplies the mode and fragment that LayerTypeAnimatorListener reads when the animation starts.
 * Mode 0 covers only the first item view, and any other value covers every grid child.
 */
package de.zenrotec.dreamepg.leanback;

public final class LayerAnimatorListener extends LayerTypeAnimatorListener
{
	public final int mode;
	public final PlaybackControlsFragment fragment;

	public LayerAnimatorListener(PlaybackControlsFragment controlsFragment, int i)
	{
		this.mode = i;
		this.fragment = controlsFragment;
	}
}
