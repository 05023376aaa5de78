/*
 * Carries out one timed recording in the background for RecordingService and stores its result in
 * the database. It finds the pending timer whose label matches the service reference, takes the
 * wake lock and stops playback, then picks a free file name in the target directory. For a timer
 * that is not finished it saves a movie row, runs RecordingDownloader.runRecording (which blocks
 * until the timer ends) and afterwards writes the total size, status code and message back to the
 * movie and timer rows. The finally block always releases the locks, rechecks timers, sends
 * RECORDING_FINISHED and stops the service, even when no timer matched.
 */
package app.ui;

import android.os.AsyncTask;

import app.database.DatabaseHelper;
import app.epg2.AppController;
import app.epg2.EpgManager;
import app.model2.EpgEvent;
import app.model2.EpgEvent2;
import app.timers.TimerItem;
import de.zenrotec.dreamepg.RecordingService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class RecordingTask extends AsyncTask<String, Boolean, Boolean> {
    public final RecordingService service;
    public final String directory;
    public final String filename;
    public final String outputDirectory;
    public final String serviceReference;

    public RecordingTask(RecordingService recordingService, String serviceReference, String filename, String directory, String outputDirectory) {
        this.service = recordingService;
        this.serviceReference = serviceReference;
        this.filename = filename;
        this.directory = directory;
        this.outputDirectory = outputDirectory;
    }

    @Override // android.os.AsyncTask
    public final Boolean doInBackground(String... strArr) {
        TimerItem timerItem;
        AppController.log("Checking network connection", false, false, false);
        RecordingService recordingService = this.service;
        // Takes the first pending timer whose label equals serviceReference; a timer with a null
        // label never matches.
        Iterator<TimerItem> it = AppController.getInstanceWithContext(recordingService).getPendingTimers().iterator();
        while (true) {
            if (!it.hasNext()) {
                timerItem = null;
                break;
            }
            TimerItem next = it.next();
            if (next.getLabel() != null && next.getLabel().equals(this.serviceReference)) {
                timerItem = next;
                break;
            }
        }
        RecordingService recordingService2 = this.service;
        AppController.log("Recording: Start recording", false, false, false);
        // The wake lock is taken before the timer check, so it is held even on the early return
        // and is freed by the finally block.
        AppController.getInstanceWithContext(recordingService2).acquireRecordingWakeLock(recordingService2);
        AppController.getInstanceWithContext(recordingService2).runDeferred(null, "STOP_PLAYBACK");
        try {
            // With no matching timer nothing is recorded, but the service is still shut down by
            // the finally block.
            if (timerItem == null) {
                AppController.log("Recording: No pending timer for " + this.serviceReference, false, false, false);
                return null;
            }
            EpgManager.getInstance(recordingService2).stopped = true;
            String name = this.filename;
            // Only the last path segment of the given file name is kept, so the file is always
            // placed in directory.
            if (name != null && name.contains("/")) {
                String fullName = this.filename;
                name = fullName.substring(fullName.lastIndexOf("/") + 1);
            }
            String targetPath = this.directory + name;
            String uniqueName = name;
            int i = 1;
            // Append a counter before the extension until the file name is unused
            while (new File(targetPath).exists()) {
                // The counter is inserted before the last dot: if show.ts exists the name becomes
                // show_2.ts, then show_3.ts; a name without a dot makes substring throw, and that
                // exception leaves this method after the finally block runs.
                String baseName = name.substring(0, name.lastIndexOf("."));
                i++;
                uniqueName = baseName + "_" + i + name.substring(name.lastIndexOf("."));
                String candidatePath = this.directory + uniqueName;
                AppController.log("Recording: Unique filename: " + candidatePath, false, false, false);
                targetPath = candidatePath;
            }
            ArrayList<EpgEvent> movies = new ArrayList<>();
            EpgEvent epgEvent = new EpgEvent();
            epgEvent.title = EpgEvent2.normalizeText(timerItem.title);
            epgEvent.reference = targetPath;
            // Both reference and description hold the full target path; rating holds the movie
            // folder this row belongs to.
            epgEvent.rating = "/hdd/movie/";
            epgEvent.channel = EpgEvent2.normalizeText(timerItem.dayNames);
            epgEvent.description = targetPath;
            // A timer that is already finished is not recorded and is marked -7 below.
            if (!timerItem.isFinished()) {
                if (timerItem.startTime != null) {
                    // Both startTime and language (the row's start) get the same SQL-formatted
                    // start; the end time goes into imageUrl.
                    epgEvent.startTime = epgEvent.language = DatabaseHelper.getSqlDateFormat().format(timerItem.startTime);
                }
                if (timerItem.endTime != null) {
                    epgEvent.imageUrl = DatabaseHelper.getSqlDateFormat().format(timerItem.endTime);
                }
                movies.add(epgEvent);
                // The movie row is saved before the recording starts, so the movie list can show
                // it while it is still running.
                AppController.getInstanceWithContext(recordingService2).database.saveMovies(movies, "/hdd/movie/", 0, false);
                AppController.getInstanceWithContext(recordingService2).runDeferred("/hdd/movie/", "MOVIE_DATA_AVAILABLE");
                RecordingDownloader recordingDownloader = new RecordingDownloader();
                recordingService2.downloader = recordingDownloader;
                // Blocks this worker thread until the timer's end time or a failure; the
                // downloader is kept on the service during the call.
                int runRecording = recordingDownloader.runRecording(recordingService2, this.outputDirectory, this.directory, uniqueName, timerItem);
                // A negative code marks the row as failed and stores the downloader's status text
                // as its genre.
                if (runRecording < 0) {
                    epgEvent.endTime = "FAILED";
                    epgEvent.genre = EpgEvent2.normalizeText(RecordingDownloader.statusMessage);
                }
                String partPath = targetPath;
                double sizeMb = 0.0d;
                int part = 2;
                // Sum up the sizes of all split parts of the recording
                while (true) {
                    if (!new File(partPath).exists()) {
                        epgEvent.shortText = String.valueOf(sizeMb);
                        AppController.log("File size set to: " + sizeMb, false, false, false);
                        AppController.getInstanceWithContext(recordingService2).database.updateMovie(epgEvent);
                        // The timer keeps the raw return code of runRecording as its status, for
                        // example 1, or -4 for low disk space.
                        timerItem.setStatus(String.valueOf(runRecording));
                        timerItem.extraInfo = RecordingDownloader.statusMessage;
                        AppController.getInstanceWithContext(recordingService2).database.updateTimer(timerItem);
                        break;
                    }
                    sizeMb += new File(partPath).length() / 1024.0d / 1024.0d;
                    // Checks the base path, then the base path followed by [2], [3] and so on, and
                    // stops at the first missing one: parts of 3896 MiB and 100 MiB give 3996.0.
                    partPath = targetPath + "[" + part + "]";
                    part++;
                }
                return null;
            }
            // -7 is the code used for a timer that had already finished when this task ran.
            timerItem.setStatus(String.valueOf(-7));
            timerItem.extraInfo = "Recording failed. Device was offline. Recording cancelled.";
            AppController.getInstanceWithContext(recordingService2).database.updateTimer(timerItem);
            return null;
        } finally {
            // Runs on every exit, including the early return and exceptions, so the locks are
            // released and the service stops every time.
            AppController.getInstanceWithContext(recordingService2).releaseRecordingLocks();
            TimerHelper.getInstance();
            TimerHelper.checkMissingTimers(recordingService2, false);
            AppController.log("RecordingService: Stopping service as recording is done.", false, false, false);
            AppController.getInstanceWithContext(recordingService2).runDeferred(null, "RECORDING_FINISHED");
            // Removes the foreground notification before the service stops itself.
            recordingService2.stopForeground(true);
            recordingService2.stopSelf();
        }
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Boolean result) {
    }
}
