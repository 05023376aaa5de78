package app.ui;

import android.content.Context;
import android.os.Environment;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.TimeshiftService;

import app.epg2.AppController;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

public final class TimeshiftManager {
    public static TimeshiftManager instance;
    public int playingFileIndex;
    public Context context;
    public final Class mainActivityClass;
    public int maxIndex;
    public boolean paused;
    public boolean recording;
    public final Class serviceClass;
    public long lastCheckTime = 0;
    public long lastStartTime;

    public TimeshiftManager(Context context) {
        this.context = context;
        this.mainActivityClass = MainActivityTV.class;
        this.serviceClass = TimeshiftService.class;
    }

    /**
     * Creates the single instance on the first call and replaces its context with any non-null one
     * passed later, so a call with null keeps the last context.
     */
    public static TimeshiftManager getInstance(Context context) {
        if (instance == null) {
            instance = new TimeshiftManager(context);
        }
        if (context != null) {
            instance.context = context;
        }
        return instance;
    }

    public static boolean hasEnoughFreeSpace(String path) {
        try {
            // Requires more than 4194304000 bytes free. A path that does not exist reports 0, and
            // any exception also counts as not enough.
            if (new File(path).getFreeSpace() > 4194304000L) {
                return true;
            }
            return false;
        } catch (Exception e) {
            AppController.logException("Free space", e);
            return false;
        }
    }

    public static boolean isWritable(String path) {
        try {
            // Probes by creating timeshift.ts and deleting it, after adding a trailing slash. An
            // existing timeshift.ts is not recreated, but it is still deleted when it is writable.
            if (!path.endsWith("/")) {
                path = path.concat("/");
            }
            File file = new File(path + "timeshift.ts");
            if (!file.exists()) {
                file.createNewFile();
            }
            if (!file.canWrite()) {
                return false;
            }
            file.delete();
            return true;
        } catch (Exception e) {
            AppController.logException("Write access", e);
            return false;
        }
    }

    public final void deleteFilesUpTo(int lastIndex) {
        // Deletes indexes 0 through lastIndex inclusive, and does nothing when
        // dont_delete_timeshift is on.
        if (!ProfilePreferences.getInstanceFor(this.context).getBoolean2("dont_delete_timeshift", false)) {
            for (int index = 0; index <= lastIndex; index++) {
                if (new File(getTimeshiftPath(index, true)).exists()) {
                    new File(getTimeshiftPath(index, true)).delete();
                }
            }
        }
    }

    public final void deleteAllTimeshiftFiles() {
        if (!ProfilePreferences.getInstanceFor(this.context).getBoolean2("dont_delete_timeshift", false)) {
            // Sweeps the directory for every name the filter accepts, which also catches indexes
            // above maxIndex. listFiles returns null when the directory cannot be listed.
            File[] listFiles = new File(getTimeshiftDirectory()).listFiles(new TimeshiftFileFilter());
            if (listFiles != null) {
                for (File file : listFiles) {
                    file.delete();
                }
            }
        }
    }

    public final String getTimeshiftPath(int index, boolean plainPath) {
        if (plainPath) {
            if (index > 0) {
                StringBuilder builder = new StringBuilder();
                builder.append(getTimeshiftDirectory());
                builder.append("timeshift");
                builder.append(index);
                builder.append(".ts");
                return builder.toString();
            }
            StringBuilder builder = new StringBuilder();
            builder.append(getTimeshiftDirectory());
            builder.append("timeshift.ts");
            return builder.toString();
        } else if (index > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("file://");
            builder.append(getTimeshiftDirectory());
            builder.append("timeshift");
            builder.append(index);
            builder.append(".ts");
            return builder.toString();
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("file://");
            builder.append(getTimeshiftDirectory());
            builder.append("timeshift.ts");
            return builder.toString();
        }
    }

    public final String getTimeshiftDirectory() {
        // A missing value or the value Downloads means the public Downloads directory. The
        // configured path is created if needed, and if it still does not exist Downloads is used
        // instead. The result always ends in a slash.
        String location = ProfilePreferences.getInstanceFor(this.context).getString2("timeshift_location", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        if ("Downloads".equals(location)) {
            location = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }
        try {
            File file = new File(location);
            file.mkdirs();
            if (!file.exists()) {
                AppController.log("Using fallback timeshift location because configured location is not available: " + location, false, false, false);
                location = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            }
        } catch (Exception ignored) {
        }
        if (location.endsWith("/")) {
            return location;
        }
        return location.concat("/");
    }

    public final long getStartTime() {
        // Cache keys are Integer file indexes and the values are Dates, as the cast requires.
        HashMap cache = DownloadUtil.cache;
        // A start time cached for the file being played wins. Without one, lastStartTime is used.
        if (cache == null || !cache.containsKey(Integer.valueOf(this.playingFileIndex))) {
            return this.lastStartTime;
        }
        return ((Date) DownloadUtil.cache.get(Integer.valueOf(this.playingFileIndex))).getTime();
    }

    public final boolean isTimeshiftAllowed() {
        boolean active;
        // Allowed when use_timeshift is on (default true) and no unpaused recording is running.
        // Example: recording true with paused false blocks it, while a paused recording allows it.
        if (!this.recording || this.paused) {
            active = false;
        } else {
            active = true;
        }
        if (!ProfilePreferences.getInstanceFor(this.context).getBoolean2("use_timeshift", true) || active) {
            return false;
        }
        return true;
    }

    public final void stopTimeshift() {
        AppController.log("StopTimeshift", false, false, false);
        // checkingTimers is set and the stop event is posted before any files are removed.
        AppController.checkingTimers = true;
        AppController.getInstanceWithContext(this.context).runDeferred((Object) null, "TIMESHIFT_STOPPED");
        // The indexed delete covers indexes 0 to maxIndex, and the sweep catches any other
        // matching file. Both are skipped when dont_delete_timeshift is set.
        deleteFilesUpTo(this.maxIndex);
        deleteAllTimeshiftFiles();
        this.recording = false;
        this.paused = false;
    }
}
