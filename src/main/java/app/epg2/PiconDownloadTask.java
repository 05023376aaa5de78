package app.epg2;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.model2.Service2;

/**
 * Loads one channel's picon and shares a progress counter and latch with the other tasks of the
 * batch.
 */
public final class PiconDownloadTask implements Runnable {
    public final EpgManager parentLoader;
    public final Service2 channel;
    public final Map channelMap;
    public final Activity activity;
    public final int[] progress;
    public final CountDownLatch latch;

    public PiconDownloadTask(EpgManager piconLoader, Service2 serviceRef, HashMap hashMap, Activity activity, int[] downloadedPiconCount, CountDownLatch countDownLatch) {
        this.parentLoader = piconLoader;
        this.channel = serviceRef;
        this.channelMap = hashMap;
        this.activity = activity;
        this.progress = downloadedPiconCount;
        this.latch = countDownLatch;
    }

    @Override
    public final void run() {
        try {
            // Dark-variant skipping comes from the current AppController setting at run time.
            this.parentLoader.loadPicon(this.channel, this.channelMap, AppController.getInstanceWithContext(this.activity).skipDarkPicons);
            int[] iArr = this.progress;
            iArr[0] = iArr[0] + 1;
            // Progress is reported through the parent loader's context, not through the activity.
            AppController.getInstanceWithContext(this.parentLoader.context).runDeferred(this.progress[0], "PROGRESS_PICON_COUNT");
            this.latch.countDown();
        } catch (Exception e) {
            // An exception skips both the progress count and countDown. The error is logged and
            // the interrupt flag is set.
            AppController.logException("Picon download interrupted", e);
            Thread.currentThread().interrupt();
        }
    }
}
