/*
 * Records a stream to disk by playing it through a VlcPlayer that writes to a file, and watches
 * that file once a second until the timer's end time. runRecording returns 1 when the end time is
 * reached, or a negative code: -1 for an exception, -2 for a file that is still missing, -3 for a
 * size that stops growing, -4 for low disk space, -5 for a cancel and -6 for a recording already
 * running. The static fields are shared by every instance, so only one recording runs per process
 * and its last status text is readable after it returns. The error callback retries the player
 * once and then requests a cancel, which the loop sees within a second.
 */
package app.ui;

import app.dialog.PlayerSettings;
import app.epg2.AppController;
import app.timers.TimerItem;
import de.zenrotec.dreamepg.RecordingService;
import vlc.VlcPlayer;

import java.io.File;
import java.util.Date;

public final class RecordingDownloader extends VlcDownloadBase {
    /**
     * Static, so one cancel stops whichever recording is running; runRecording clears it at the
     * start.
     */
    public static boolean cancelRequested;
    public TimerItem event;
    public VlcPlayer downloader;
    /**
     * Allows a single media restart per instance; the next error cancels the recording.
     */
    public boolean retried;
    public static String statusMessage = "";
    public static boolean recordingActive = false;

    public final void onStart() {
    }

    @Override
    public final void cancel() {
        RecordingDownloader.cancelRequested = true;
    }

    public final void onStop() {
    }

    @Override
    public final void error(final String s) {
        super.error(s);
        // The first player error restarts the same media; later errors, or an error with no player
        // yet, set the cancel flag, which ends the loop with -5.
        if (!this.retried && this.downloader != null) {
            this.retried = true;
            AppController.log("Recording: Error. Trying again.", false, false, false);
            this.downloader.replaceMedia();
        }
        else {
            AppController.log("Recording: Error. CancelRecording", false, false, false);
            RecordingDownloader.cancelRequested = true;
        }
    }

    public final void onPause() {
    }

    public final void onProgress(final int n) {
    }

    /**
     * Overridden to report the shared static flag, so cancel() and error() control what this
     * method reports.
     */
    @Override
    public final boolean isCancelled() {
        return RecordingDownloader.cancelRequested;
    }

    public final int runRecording(final RecordingService service, final String uri, final String path, final String s, final TimerItem event) {
        String currentFile = s;
        RecordingDownloader.statusMessage = "";
        this.event = event;
        this.context = service;
        // This check comes before the try, so a refused second recording does not run the finally
        // block and does not clear the running recording's flag.
        if (RecordingDownloader.recordingActive) {
            AppController.log("Recording: Skipped because already recording in progress.", false, false, false);
            RecordingDownloader.statusMessage = "Recording failed. Another recording was in progress.";
            return -6;
        }
        RecordingDownloader.recordingActive = true;
        RecordingDownloader.cancelRequested = false;
        this.downloader = null;
        try {
            AppController.log("Recording: Start downloading for recording: " + uri + " Filename: " + s + " Event: " + this.event.title, false, false, false);
            // FAT32 limits a single file to about 4 GB, so recordings are split at that size
            long maxFileSize = ProfilePreferences.getInstanceFor(service).getBoolean2("fat32_recording", true) ? 4085252096L : availableBytes(new File(path));
            (this.downloadDir = new File(path)).mkdirs();
            // The playlist is built on AppController's pool 0 in parallel with the recording, so
            // it does not block this loop.
            new BuildM3uAsyncTask(this, path, s, "RECORDING_STARTED").executeOnExecutor(AppController.getInstanceWithContext(service).getThreadPool(0), new Void[0]);
            final PlayerSettings vlcOptions = this.createVlcOptions();
            // path and s are joined as plain strings, so path must already end with a separator.
            vlcOptions.recordingPath = path + s;
            (this.downloader = new VlcPlayer(null)).initialize(service, vlcOptions, this, false, false, false, true);
            this.downloader.startPlayback(uri, "", false, 0, false);
            this.downloader.startStream();
            int checkCountdown = 15;
            int tick = 0;
            long lastSize = -1L;
            int elapsed = 0;
            int partIndex = 0;
            int unchangedCount = 0;
            // Each pass sleeps one second, so tick and elapsed count seconds; the loop ends only
            // at the timer's end time or on a return below.
            while (!new Date().after(this.event.endTime)) {
                Thread.sleep(1000L);
                File file = new File(this.downloadDir, currentFile);
                if (tick % 10 == 0) {
                    formatMegabytes(file.length());
                }
                if (tick % 60 == 0) {
                    AppController.log("Recording: In progress " + this.event.title + " " + currentFile + " Filesize: " + formatMegabytes(file.length()) + " MB", false, false, false);
                }
                // Gives the player 20 seconds to create the file before the recording is failed
                // with -2.
                if (!file.exists() && elapsed > 20) {
                    AppController.log("Recording: Failed. File missing. " + currentFile, false, false, false);
                    RecordingDownloader.statusMessage = "Recording failed. File was not created: " + currentFile;
                    return -2;
                }
                // About every 30 seconds the size is compared with the sample from the previous
                // round; the counter is reset only by a split, so the seventh unchanged comparison
                // returns -3 (previousCount 6 > 5).
                if (lastSize != -1L && --checkCountdown <= 0) {
                    if (file.length() == lastSize) {
                        AppController.log("Recording: Warning. File size did not change: " + lastSize, false, false, false);
                        int previousCount = unchangedCount;
                        unchangedCount = previousCount + 1;
                        if (previousCount > 5) {
                            AppController.log("Recording: Failed. File size did not change: " + lastSize, false, false, false);
                            RecordingDownloader.statusMessage = "Recording failed. No stream received after 15 seconds: " + currentFile;
                            return -3;
                        }
                    } else {
                        file.length();
                    }
                    checkCountdown = 30;
                }
                // 209715200 bytes is 200 MiB; once free space on the target drops below that, the
                // recording stops with -4.
                if (availableBytes(new File(path)) < 209715200L) {
                    AppController.log("Recording: Failed. Not enough space left: " + availableBytes(new File(path)), false, false, false);
                    RecordingDownloader.statusMessage = "Recording failed. Not enough space left on device: " + currentFile;
                    return -4;
                }
                // On reaching the limit the player is stopped and restarted on a new file, after
                // the path on the same options object that was handed to initialize has been
                // changed.
                if (file.length() >= maxFileSize) {
                    AppController.log("Recording: Max file size reached, splitting file.", false, false, false);
                    this.downloader.stopMedia(false);
                    partIndex++;
                    // Part names continue from the base name: the first split writes s-[2], the
                    // next s-[3] and so on.
                    currentFile = s + "-[" + (partIndex + 1) + "]";
                    vlcOptions.recordingPath = path + currentFile;
                    this.downloader.replaceMedia();
                    lastSize = -1L;
                    checkCountdown = 30;
                    tick = 0;
                    elapsed = 0;
                    // All watchdog counters restart, so the new part gets the same 20-second grace
                    // and stall timing as the first file.
                    unchangedCount = 0;
                } else if (tick % 30 == 0) {
                    lastSize = file.length();
                    checkCountdown = 30;
                }
                // Checked once per second, so a cancel from cancel() or error() ends the recording
                // within about a second.
                if (RecordingDownloader.cancelRequested) {
                    AppController.log("Recording: Cancel requested", false, false, false);
                    RecordingDownloader.statusMessage = "Recording failed. User cancelled recording.";
                    return -5;
                }
                tick++;
                elapsed++;
                // When tick passes 60 it wraps to 0, so MOVIE_DATA_AVAILABLE is also sent about
                // once a minute during the recording.
                if (tick > 60) {
                    AppController.getInstanceWithContext(service).runDeferred("/hdd/movie/", "MOVIE_DATA_AVAILABLE");
                    tick = 0;
                }
            }
            // Reaching the timer's end time counts as success whatever the file size is.
            return 1;
        } catch (Exception e) {
            AppController.logError("Error in DownloadUtil", e);
            RecordingDownloader.statusMessage = e.getMessage();
            return -1;
        } finally {
            // Runs for every path past the -6 check: frees the single-recording slot, stops the
            // player and announces new movie data.
            RecordingDownloader.recordingActive = false;
            VlcPlayer player = this.downloader;
            if (player != null) {
                player.stopMedia(true);
            }
            AppController.getInstanceWithContext(service).runDeferred("/hdd/movie/", "MOVIE_DATA_AVAILABLE");
        }
    }
}
