/*
 * Runs the delayed auto-hide: a message with what 1 fades out the controls fragment it weakly
 * references, if that fragment still exists and has fading on.
 */
package de.zenrotec.dreamepg.leanback;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class ControlsHideHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			final PlaybackControlsFragment frag = (PlaybackControlsFragment) ((WeakReference<?>) msg.obj).get();
			if (frag != null) {
				if (frag.active) {
					frag.fadeControls(false);
				}
			}
			break;
		}
	}
}
