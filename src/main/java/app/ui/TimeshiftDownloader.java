/*
 * Records a live stream into segment files under a temp directory until the shared cancel flag is
 * set. startTimeshift sizes each segment from the FAT32 preference and free space, starts a
 * VlcPlayer recording into the first file and launches a BuildM3uAsyncTask that announces when
 * that file appears. A one-second poll then rolls recording over to a numbered file and launches
 * another watcher each time the current file reaches the size limit. Cancellation is
 * AppController.checkingTimers, which cancel and low disk space both set, and which the loop also
 * reads.
 */
package app.ui;

import android.content.Context;

import app.dialog.PlayerSettings;
import app.epg2.AppController;
import vlc.VlcPlayer;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

/**
 * Records a live stream to disk for timeshift, switching to a new segment file whenever
 * the current one reaches the split size.
 */
public final class TimeshiftDownloader extends VlcDownloadBase {
    /**
     * 2^32 bytes, the split ceiling used when the FAT32 preference is on.
     */
    private static final long FAT32_SPACE_LIMIT = 4294967296L;
    /**
     * Message of the last exception from startTimeshift; it is cleared at each start.
     */
    public static String lastError = "";

    /**
     * Starts timeshift for a channel.
     */
    public final boolean startTimeshift(Context context, String url, String timeshiftTempDir, String timeshiftFileName) {
        lastError = "";
        VlcPlayer vlcPlayer = null;
        try {
            this.context = context;
            AppController.log("TIMESHIFT: Start downloading for timeshift: " + url, false, false, false);
            // A new map keyed by segment index holds each segment's start time; key 0 is written
            // now and again once streaming begins.
            DownloadUtil.cache = new HashMap<>();
            DownloadUtil.cache.put(0, new Date());

            // Example: with 10 GiB free and the preference on, split is 4 GiB, half the free space
            // is 5 GiB, so 4 GiB stays. With it off, split is 5 GiB.
            boolean fat32LimitEnabled = ProfilePreferences.getInstanceFor(context).getBoolean2("fat32_timeshift", true);
            long splitSize;
            if (fat32LimitEnabled) {
                splitSize = FAT32_SPACE_LIMIT;
            } else {
                splitSize = availableBytes(new File(timeshiftTempDir)) / 2;
            }

            // never split beyond half of the free space
            long halfFreeSpace = availableBytes(new File(timeshiftTempDir)) / 2;
            if (halfFreeSpace < splitSize) {
                splitSize = halfFreeSpace;
            }
            AppController.getInstance();

            // keep 200 MB of headroom below the split size
            long stoppingFileSize = splitSize - 209715200L;

            // Example: 300 MiB free gives a split of 150 MiB, which minus 200 MiB is negative.
            if (stoppingFileSize < 0) {
                // abort if there's not enough guaranteed space for the timeshift
                AppController.checkingTimers = true;
                AppController.getInstanceWithContext(context).runDeferred(null, "TIMESHIFT_FILE_CANCELLED");
                return false;
            }

            AppController.log("DownloadUtil: Filename: " + timeshiftFileName + " Timeshift Splitsize: "
                            + formatMegabytes(stoppingFileSize),
                    false, false, false);

            // download path
            downloadDir = new File(timeshiftTempDir);
            downloadDir.mkdirs();

            // The watcher fires TIMESHIFT_DOWNLOAD_STARTED only once the first file exists, and
            // cancels the download if it never appears.
            BuildM3uAsyncTask m3uTask = new BuildM3uAsyncTask(this, timeshiftTempDir, timeshiftFileName, "TIMESHIFT_DOWNLOAD_STARTED");
            m3uTask.executeOnExecutor(AppController.getInstanceWithContext(context).getThreadPool(0));

            // Start VLC writing the stream into the first segment file
            PlayerSettings config = createVlcOptions();
            config.recordingPath = timeshiftTempDir + "//" + timeshiftFileName;
            vlcPlayer = new VlcPlayer(null);
            // Context must already be set, since createVlcOptions reads preferences through it.
            vlcPlayer.initialize(context, config, this, false, false, true, false);

            vlcPlayer.startPlayback(url, "", false, 0, false);
            vlcPlayer.startStream();

            DownloadUtil.cache.put(0, new Date());

            File timeshiftFile = new File(downloadDir, timeshiftFileName);
            long fileLength = 0;

            // poll until cancelled, switching segments once the current file reaches the split size
            while (!isCancelled()) {
                Thread.sleep(1000);

                long freeSpace = availableBytes(new File(timeshiftTempDir));
                // Low space sets the cancel flag and fires TIMESHIFT_FILE_CANCELLED; continue goes
                // straight back to the loop test, which then exits.
                if (freeSpace < stoppingFileSize) {
                    AppController.checkingTimers = true;
                    AppController.getInstanceWithContext(context).runDeferred(null, "TIMESHIFT_FILE_CANCELLED");
                    continue;
                }
                fileLength = 0;

                if (timeshiftFile.exists()) {
                    fileLength = timeshiftFile.length();
                }

                if (fileLength != 0 && (stoppingFileSize / fileLength) > 0) {
                    long percentNewFile = 100L / stoppingFileSize / fileLength;
                }

                // Once the current file reaches stoppingFileSize, the segment index is bumped
                // before building the next name.
                if (timeshiftFile.exists() && timeshiftFile.length() >= stoppingFileSize) {
                    segmentIndex++;

                    // Built from the base name each time, so "live.ts" yields "live1.ts", then
                    // "live2.ts", rather than stacking numbers.
                    String nextTimeshiftFileName = timeshiftFileName.replace(".ts", "" + segmentIndex + ".ts");
                    timeshiftFile = new File(downloadDir, nextTimeshiftFileName);
                    config.recordingPath = timeshiftTempDir + "//" + nextTimeshiftFileName;

                    vlcPlayer.settings = config;
                    // The new recordingPath reaches the player through its settings before the
                    // media is replaced.
                    vlcPlayer.replaceMedia();

                    // record the segment start and announce the switch
                    DownloadUtil.cache.put(segmentIndex, new Date());
                    BuildM3uAsyncTask nextTask = new BuildM3uAsyncTask(this, timeshiftTempDir,
                            timeshiftFileName.replace(".ts", "" + segmentIndex + ".ts"), "TIMESHIFT_FILE_SWITCHED");
                    nextTask.executeOnExecutor(AppController.getInstanceWithContext(context).getThreadPool(0));
                }
            }

            // A normal cancel stops the player and reports success; any exception stops it too,
            // records lastError and returns false.
            vlcPlayer.stopMedia(true);
            return true;
        } catch (Exception ex) {
            AppController.logException("Error in DownloadUtil", ex);
            lastError = ex.getMessage();
            if (vlcPlayer != null) {
                vlcPlayer.stopMedia(true);
            }
            return false;
        }
    }

    @Override
    public final boolean isCancelled() {
        // Cancellation is the global AppController.checkingTimers flag rather than per-instance
        // state.
        return AppController.checkingTimers;
    }

    @Override
    public final void cancel() {
        AppController.checkingTimers = true;
    }

    public final void onStart() {
    }

    public final void onPause() {
    }

    public final void onResume() {
    }

    public final void onBuffering(int percent) {
    }
}
