/*
 * Dialog callback in which only dismissal acts: with possibleLaunch set it calls
 * fragment.launchGoogleTv(), and otherwise it does nothing. The positive, neutral and negative
 * buttons do nothing here, so any launch depends on the dialog reporting a dismissal.
 */
package app.background;

import android.app.Dialog;

import app.dialog.DialogCallback;
import app.prefs.LiveChannelFragment;

/** Closing the several-bouquets warning goes on with the launch it interrupted, if any. */
public final class MaxBouquetsCallbackListener implements DialogCallback {
    public final LiveChannelFragment fragment;
    public final boolean possibleLaunch;

    public MaxBouquetsCallbackListener(LiveChannelFragment fragment, boolean possibleLaunch) {
        this.fragment = fragment;
        this.possibleLaunch = possibleLaunch;
    }

    @Override
    public void onPositive(Dialog dialog) {
    }

    @Override
    public void onDismissed() {
        if (possibleLaunch) {
            fragment.launchGoogleTv();
        }
    }

    @Override
    public void onNeutral() {
    }

    @Override
    public void onNegative(Dialog dialog) {
    }
}
