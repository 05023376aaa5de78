/*
 * A high-priority app task that builds an intent for the given service class, splitting the target
 * file into its folder and name. The service is started as a foreground service from API 26
 * onward. The activity class is kept in a field but is not used in execute.
 */
package task;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.io.File;

import app.task.AppTask;
import app.task.TaskPriority;

/**
 * Starts timeshift: the recording service writes the channel's stream into the timeshift file,
 * with a notification that leads back to the app.
 */
public final class TimeshiftTask extends AppTask {
    public final String file;
    public final String url;
    public final Class activityClass;
    public final Class serviceClass;

    public TimeshiftTask(String file, String url, Class activityClass, Class serviceClass) {
        // The task's name includes the file path.
        super("Timeshift " + file, TaskPriority.HIGH);
        this.file = file;
        this.url = url;
        this.activityClass = activityClass;
        this.serviceClass = serviceClass;
    }

    @Override
    public final void execute(Activity activity) {
        File target = new File(file);
        Intent intent = new Intent(activity, serviceClass);
        intent.putExtra("URI", url);
        // "/sdcard/ts/live.ts" gives DIRECTORY "/sdcard/ts/" and FILENAME "live.ts"; a path with
        // no folder part gives "null/".
        intent.putExtra("DIRECTORY", target.getParent() + "/");
        intent.putExtra("FILENAME", target.getName());
        // Extras are strings; SIZE is "0" and ID the fixed "timeshift".
        intent.putExtra("SIZE", "0");
        intent.putExtra("ID", "timeshift");
        // From API 26 a service started in the background must go through startForegroundService
        // and then call startForeground soon after.
        if (Build.VERSION.SDK_INT >= 26) {
            activity.startForegroundService(intent);
        } else {
            activity.startService(intent);
        }
    }
}
