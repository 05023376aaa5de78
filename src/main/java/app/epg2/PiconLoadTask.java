/*
 * Runs as one of a batch of parallel tasks that fetch one channel's picon each. It shares the
 * piconMap index, the maxSaveResult and downloadedPiconCount single-element arrays, and a
 * CountDownLatch with the rest of the batch. Each task matches the entry's name against the map,
 * loads the picon through AppController, and stores it in the database under the entry's key. When
 * enabled it also stores a dark variant. The waiter on the latch is released in every case because
 * the countdown sits in finally.
 */
package app.epg2;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.database.DatabaseHelper;
import app.ui.ProfilePreferences;

public final class PiconLoadTask implements Runnable {
    public final Map piconMap;
    public final Map.Entry entry;
    public final Context context;
    public final DatabaseHelper dataSource;
    public final int[] maxSaveResult;
    public final int[] downloadedPiconCount;
    public final CountDownLatch latch;

    public PiconLoadTask(HashMap hashMap, Map.Entry entry, Context context, DatabaseHelper dataSource, int[] iArr, int[] downloadedPiconCount, CountDownLatch countDownLatch) {
        this.piconMap = hashMap;
        this.entry = entry;
        this.context = context;
        this.dataSource = dataSource;
        this.maxSaveResult = iArr;
        this.downloadedPiconCount = downloadedPiconCount;
        this.latch = countDownLatch;
    }

    @Override
    public final void run() {
        try {
            // The entry maps a database key (getKey) to a display name (getValue); a null result
            // means no picon matches and nothing is loaded, but progress is still counted.
            String s = AppController.findPiconName((String) this.entry.getValue(), this.piconMap);
            if (s != null) {
                AppController.getInstanceWithContext(this.context);
                Bitmap picon = AppController.loadPicon(s, false);
                if (picon != null) {
                    int saveResult = this.dataSource.savePicon((String) this.entry.getKey(), picon, true);
                    // Keeps the largest savePicon result seen across the batch, for example
                    // results 40 then 96 then 64 leave 96.
                    if (saveResult > this.maxSaveResult[0]) {
                        this.maxSaveResult[0] = saveResult;
                    }
                    // Refreshes shared state before skipDarkPicons is read, so the dark-variant
                    // decision uses current settings.
                    AppController.refreshState();
                    if (!AppController.skipDarkPicons && ProfilePreferences.getInstance().getBoolean2("picon_darktheme", true)) {
                        AppController.getInstanceWithContext(this.context);
                        Bitmap picon2 = AppController.loadPicon(s, true);
                        if (picon2 != null) {
                            // The dark variant is stored under the same key with a _DARK suffix,
                            // and its save result does not feed maxSaveResult.
                            this.dataSource.savePicon(((String) this.entry.getKey()) + "_DARK", picon2, true);
                        }
                    }
                    // Counts only picons actually loaded, whereas downloadedPiconCount below
                    // counts every task that finished without throwing, including ones with no
                    // match.
                    DreamEpgConnection.piconCount++;
                }
            }
            int[] iArr = this.downloadedPiconCount;
            iArr[0] = iArr[0] + 1;
            AppController.getInstanceWithContext(this.context).runDeferred(this.downloadedPiconCount[0], "PROGRESS_PICON_COUNT");
        } catch (Exception e) {
            // An exception skips the progress count. Only the interrupt flag is
            // set.
            Thread.currentThread().interrupt();
        } finally {
            // Counted down whether or not the picon loaded, so one failed task cannot block the
            // batch.
            this.latch.countDown();
        }
    }
}
