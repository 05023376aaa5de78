/*
 * Reacts to fade-in and fade-out of one of three UI areas, chosen by type. Type 0 only logs. Type
 * 1 toggles FragmentNavigator.channelListShown. Any other value toggles
 * FragmentNavigator.mainRowsShown and starts or cancels the AsyncWorker of the PlaybackFragment
 * held by TVVideoActivity.activityRef. Both non-zero fade-outs post HIDE_UI through
 * AppController.runDeferred.
 */
package app.ui;

import android.os.AsyncTask;

import app.animation.FadeCallback;
import app.epg2.AppController;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.leanback.AsyncWorker;
import de.zenrotec.dreamepg.leanback.PlaybackFragment;

import java.lang.ref.Reference;

public final class FadeAction extends FadeCallback {
    /**
     * Picks the branch in both callbacks: 0, 1, or any other value.
     */
    public final int type;

    public FadeAction(int i) {
        this.type = i;
    }

    @Override
    public final void onFadeIn() {
        int i = this.type;
        if (i == 0) {
            AppController.log("Fade In MovieList", false, false, false);
        } else if (i != 1) {
            AppController.log("Fade In", false, false, false);
            FragmentNavigator.mainRowsShown = true;
            Reference reference = TVVideoActivity.activityRef;
            // The reference may be unset or cleared; without a live fragment, no worker is
            // started.
            if (reference != null && reference.get() != null) {
                PlaybackFragment playbackFragment = (PlaybackFragment) TVVideoActivity.activityRef.get();
                AsyncWorker asyncWorker = new AsyncWorker(playbackFragment);
                // The worker is stored on the fragment so onFadeOut can cancel it. stopRequested
                // is cleared here and set there, so the two callbacks keep it paired.
                playbackFragment.asyncTask = asyncWorker;
                playbackFragment.stopRequested = false;
                // Runs on the executor returned by getThreadPool(1) instead of AsyncTask's default
                // executor.
                asyncWorker.executeOnExecutor(AppController.getInstanceWithContext(playbackFragment.getHostActivity()).getThreadPool(1), new Void[0]);
            }
        } else {
            AppController.log("Fade In Channels", false, false, false);
            FragmentNavigator.channelListShown = true;
        }
    }

    @Override
    public final void onFadeOut() {
        int i = this.type;
        if (i == 0) {
            AppController.log("Fade Out MovieList", false, false, false);
        } else if (i != 1) {
            AppController.log("Fade Out", false, false, false);
            FragmentNavigator.mainRowsShown = false;
            Reference reference = TVVideoActivity.activityRef;
            if (reference != null && reference.get() != null) {
                PlaybackFragment playbackFragment = (PlaybackFragment) TVVideoActivity.activityRef.get();
                // Sets stopRequested and cancels with interruption allowed. The fragment keeps its
                // asyncTask reference afterwards.
                playbackFragment.stopRequested = true;
                AsyncTask asyncTask = playbackFragment.asyncTask;
                if (asyncTask != null) {
                    asyncTask.cancel(true);
                }
            }
            // HIDE_UI is posted even when no fragment was found.
            AppController.getInstance().runDeferred((Object) null, "HIDE_UI");
        } else {
            AppController.log("Fade Out Channels", false, false, false);
            FragmentNavigator.channelListShown = false;
            AppController.getInstance().runDeferred((Object) null, "HIDE_UI");
        }
    }
}
