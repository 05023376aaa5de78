package app.epg2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.database.DatabaseHelper;
import app.model2.Service2;
import app.ui.ProfilePreferences;

/**
 * Loads one channel's picon and shares a progress counter and latch with the other tasks of the
 * batch: from the receiver through the EPG manager, or from the picon server's file list
 * (fileIndex) by the channel's name.
 */
public final class PiconDownloadTask implements Runnable {
    public final EpgManager parentLoader;
    public final Service2 channel;
    public final Map channelMap;
    public final Activity activity;
    public final int[] progress;
    public final CountDownLatch latch;
    public HashMap fileIndex;
    public Map.Entry entry;
    public Context context;
    public DatabaseHelper db;
    public int[] maxWidth;

    public PiconDownloadTask(HashMap fileIndex, Map.Entry entry, Context context, DatabaseHelper db, int[] maxWidth, int[] done, CountDownLatch countDownLatch) {
        this(null, null, null, null, done, countDownLatch);
        this.fileIndex = fileIndex;
        this.entry = entry;
        this.context = context;
        this.db = db;
        this.maxWidth = maxWidth;
    }

    public PiconDownloadTask(EpgManager piconLoader, Service2 serviceRef, Map hashMap, Activity activity, int[] downloadedPiconCount, CountDownLatch countDownLatch) {
        this.parentLoader = piconLoader;
        this.channel = serviceRef;
        this.channelMap = hashMap;
        this.activity = activity;
        this.progress = downloadedPiconCount;
        this.latch = countDownLatch;
    }

    @Override
    public final void run() {
        if (this.fileIndex != null) {
            downloadFromServer();
            return;
        }
        try {
            // Dark-variant skipping comes from the current AppController setting at run time.
            this.parentLoader.loadPicon(this.channel, this.channelMap, AppController.getInstanceWithContext(this.activity).skipDarkPicons);
            int[] iArr = this.progress;
            iArr[0] = iArr[0] + 1;
            // Progress is reported through the parent loader's context, not through the activity.
            AppController.getInstanceWithContext(this.parentLoader.context).runDeferred(this.progress[0], "PROGRESS_PICON_COUNT");
        } catch (Exception e) {
            // An exception skips the progress count. The error is logged and the interrupt flag
            // is set.
            AppController.logException("Picon download interrupted", e);
            Thread.currentThread().interrupt();
        } finally {
            // Counted down in every case, so one failed picon does not hold up the batch.
            this.latch.countDown();
        }
    }

    /** The picon of entry (service reference to channel name) from the picon server, if it has one. */
    private void downloadFromServer() {
        try {
            String file = AppController.findPiconName((String) this.entry.getValue(), this.fileIndex);
            String server = ProfilePreferences.getInstance().getString2("picon_server_url", "");
            if (file != null && server.length() > 0) {
                try (InputStream stream = new URL(new URL(server), file).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    if (bitmap != null) {
                        int width = this.db.savePicture((String) this.entry.getKey(), bitmap);
                        synchronized (this.maxWidth) {
                            this.maxWidth[0] = Math.max(this.maxWidth[0], width);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppController.logException("Picon download " + this.entry.getKey(), e);
        } finally {
            synchronized (this.progress) {
                this.progress[0]++;
            }
            AppController.getInstanceWithContext(this.context).runDeferred(this.progress[0], "PROGRESS_PICON_COUNT");
            this.latch.countDown();
        }
    }
}
