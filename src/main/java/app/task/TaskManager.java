/*
 * Keeps one shared task queue for the app and runs the work each task names on pool threads.
 * addTask sorts a task into a queue by its priority and starts a worker for that queue unless one
 * is already running. executeTask does the work and records the outcome in the task's succeeded
 * and detail fields. Results come back through propertyChange, which AppController calls with a
 * "TASK_COMPLETED_DO_AFTER" event. The running flags and the queues are the state shared between
 * addTask, the stop methods and the workers. The static helpers cover timer, EPG, cover and
 * download work, plus support mail.
 */
package app.task;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import app.database.DatabaseHelper;
import app.epg2.AppController;
import app.epg2.DreamEpgConnection;
import app.model2.Bouquet;
import app.model2.Category2;
import app.model2.EpgEvent2;
import app.model2.FileInfo;
import app.model2.HbbtvEntry;
import app.model2.LocationList;
import app.model2.Service2;
import app.model2.StatusInfo;
import app.timers.TimerItem;
import app.ui.ProfilePreferences;
import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's task queue. A task is a parameter object: the work it names (mostly requests to the receiver
 * through DreamEpgConnection, or the database) runs here off the main thread, then the task's own
 * execute(activity) shows the result on the main thread, or notifyDataUpdated(context) tells the screens when
 * no activity is there. Queues by priority: HIGH runs at once and alone, BACKGROUND_CUSTOM and
 * BACKGROUND_MOVE each in their own queue, the rest in the normal queue (NORMAL_BEFORE first, BACKGROUND
 * last).
 */
public final class TaskManager implements PropertyChangeListener {
    /**
     * The single shared queue. It is created lazily by the getInstance methods and never replaced
     * afterwards.
     */
    public static TaskManager instance;
    /** Set while a snackbar message is showing; the snackbar queue waits for it. */
    public static volatile boolean ready = false;
    /** Counts the channels whose EPG was read in the running update. */
    public static int epgCounter = 0;

    /**
     * The activity that last asked for the queue through getInstanceForActivity. It can be stale,
     * so propertyChange checks isFinishing before using it.
     */
    public Activity activity;
    /**
     * The application context when there is one, so this long-lived singleton does not keep a
     * finished activity's context as its own.
     */
    public Context context;
    /**
     * Each list is a CopyOnWriteArrayList, so iterating it (as contains and removeTask do) works
     * on a snapshot and never throws ConcurrentModificationException while another thread adds or
     * removes tasks.
     */
    public final CopyOnWriteArrayList<AppTask> normalTasks = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<AppTask> backgroundCustomTasks = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<AppTask> backgroundMoveTasks = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<AppTask> snackbarTasks = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<AppTask> parallelTasks = new CopyOnWriteArrayList<>();
    /**
     * Each flag is true while a worker for that queue has been started and not yet stopped;
     * addTask checks it so that only one worker is started per queue.
     */
    public boolean normalRunning;
    public boolean customRunning;
    public boolean moveRunning;
    public boolean parallelRunning;

    /**
     * Runs only once, when the singleton is first created, so this listener is registered with
     * AppController exactly once.
     */
    private TaskManager(Context context) {
        // The application context outlives any activity, so it stays usable after the activity
        // that created the queue finishes.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Registers for the completion events that propertyChange handles; addListenerUnique keeps
        // the listener from being added twice.
        AppController.getInstanceWithContext(context).addListenerUnique(this);
    }

    /** The queue, answering to the given activity from now on. */
    public static synchronized TaskManager getInstanceForActivity(Activity activity) {
        // With no activity, the queue is built on AppController's own context.
        if (instance == null) {
            instance = new TaskManager(activity != null ? activity : AppController.getInstance().context);
        }
        // A null activity keeps the previous one, so a later call without an activity does not cut
        // off the screen that is already receiving results.
        if (activity != null) {
            instance.activity = activity;
        }
        return instance;
    }

    /** The queue for a service or receiver, which has no activity of its own. */
    public static synchronized TaskManager getInstanceForContext(Context context) {
        // Unlike getInstanceForActivity, this never sets or clears the activity field.
        if (instance == null) {
            instance = new TaskManager(context != null ? context : AppController.getInstance().context);
        }
        return instance;
    }

    /**
     * Same as getInstanceForContext; the activity field is left untouched.
     */
    public static TaskManager getInstance(Context context) {
        return getInstanceForContext(context);
    }

    /** Queues the task by its priority. A task whose name is already waiting in its queue is not queued twice. */
    public void addTask(AppTask task) {
        // A task whose priority matches none of the branches below goes to the normal queue and is
        // inserted ahead of the BACKGROUND tasks.
        TaskPriority priority = task.priority;
        // These three priorities skip the duplicate check and are started immediately, each on its
        // own worker.
        if (TaskPriority.HIGH.equals(priority) || TaskPriority.REALTIME.equals(priority) || TaskPriority.BACKGROUND_PARALLEL.equals(priority)) {
            parallelTasks.add(task);
            startParallelTasks();
        } else if (TaskPriority.BACKGROUND_CUSTOM.equals(priority)) {
            // A duplicate name is not queued again, but the worker check below still runs.
            if (!contains(backgroundCustomTasks, task)) {
                backgroundCustomTasks.add(task);
            }
            // Worker 1 of pool 0 serves the custom queue; the flag is set before the worker starts
            // so a second addTask does not start another one.
            if (!customRunning) {
                customRunning = true;
                new TaskWorker(this, 1).executeOnExecutor(AppController.getInstance().getThreadPool(0));
            }
        } else if (TaskPriority.BACKGROUND_MOVE.equals(priority)) {
            if (!contains(backgroundMoveTasks, task)) {
                backgroundMoveTasks.add(task);
            }
            if (!moveRunning) {
                moveRunning = true;
                new TaskWorker(this, 2).executeOnExecutor(AppController.getInstance().getThreadPool(0));
            }
        } else {
            // For the normal queue, a duplicate returns early, before the worker check below.
            if (contains(normalTasks, task)) {
                return;
            }
            // NORMAL_BEFORE jumps ahead of everything waiting; BACKGROUND goes to the very end.
            if (TaskPriority.NORMAL_BEFORE.equals(priority)) {
                normalTasks.add(0, task);
            } else if (TaskPriority.BACKGROUND.equals(priority)) {
                normalTasks.add(task);
            } else {
                // Other priorities go just before the first BACKGROUND task. For example, with
                // [N1, B1, B2] waiting, a new N2 lands at index 1, giving [N1, N2, B1, B2]; with
                // no BACKGROUND task waiting it is appended.
                int position = normalTasks.size();
                for (int i = 0; i < normalTasks.size(); i++) {
                    if (TaskPriority.BACKGROUND.equals(normalTasks.get(i).priority)) {
                        position = i;
                        break;
                    }
                }
                normalTasks.add(position, task);
            }
            // The normal queue is the only one served from pool 1.
            if (!normalRunning) {
                normalRunning = true;
                new TaskWorker(this, 0).executeOnExecutor(AppController.getInstance().getThreadPool(1));
            }
        }
    }

    /**
     * Matches by name only, not by identity or by the task's other fields, so two tasks with the
     * same name but different data count as duplicates.
     */
    private static boolean contains(List<AppTask> queue, AppTask task) {
        for (AppTask queued : queue) {
            if (queued.name.equals(task.name)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the waiting HIGH tasks, each on its own worker of the shared pool. */
    public void startParallelTasks() {
        // Empties the parallel queue completely; every task gets its own MultiModeTask, so they
        // can all run at the same time.
        while (!parallelTasks.isEmpty()) {
            AppTask task = parallelTasks.remove(0);
            parallelRunning = true;
            // Every parallel task is started on pool 0 with mode 0.
            new app.locations.MultiModeTask(this, task, 0).executeOnExecutor(AppController.getInstance().getThreadPool(0));
        }
        // The flag is true only while this loop is handing out tasks; it does not track whether
        // the started tasks have finished.
        parallelRunning = false;
    }

    /** Drops every waiting task. */
    public void cancelAll() {
        // Only waiting tasks are dropped; workers already running and the running flags are left
        // as they are.
        normalTasks.clear();
        backgroundCustomTasks.clear();
        backgroundMoveTasks.clear();
        snackbarTasks.clear();
        parallelTasks.clear();
    }

    /** Drops the waiting tasks of that name. */
    public void removeTask(String name) {
        // Walks all five queues, so a name is removed wherever it is waiting.
        for (List<AppTask> queue : java.util.Arrays.asList(normalTasks, backgroundCustomTasks, backgroundMoveTasks, snackbarTasks, parallelTasks)) {
            for (AppTask task : queue) {
                if (task.name.equals(name)) {
                    // Safe inside the loop, because the CopyOnWriteArrayList iterator works on a
                    // snapshot; every task with the name is removed, not just the first one.
                    queue.remove(task);
                }
            }
        }
    }

    /** Runs a task after the delay, in its queue. */
    public void runTaskDelayed(AppTask task, int delayMillis) {
        // addTask runs on the main thread after the delay. A cancelAll or removeTask called before
        // then does not stop the task from being queued.
        new Handler(Looper.getMainLooper()).postDelayed(() -> addTask(task), delayMillis);
    }

    /**
     * Clears the flag, then starts a new pool-1 worker at once if tasks are still waiting, so the
     * normal queue keeps going instead of stalling.
     */
    public void stopNormalProcessing() {
        normalRunning = false;
        // Without this check, a task added while the flag was still set would have no worker to
        // run it.
        if (!normalTasks.isEmpty()) {
            normalRunning = true;
            new TaskWorker(this, 0).executeOnExecutor(AppController.getInstance().getThreadPool(1));
        }
    }

    /**
     * Unlike the normal queue, these stops just clear the flag; the next addTask for that queue
     * starts a new worker.
     */
    public void stopCustomProcessing() {
        customRunning = false;
    }

    public void stopMoveProcessing() {
        moveRunning = false;
    }

    public void stopSnackbarProcessing() {
        ready = false;
    }

    /** A finished task shows its result on the main thread: in the activity, or as an update notice without one. */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Every other property from AppController is ignored.
        if ("TASK_COMPLETED_DO_AFTER".equals(event.getPropertyName())) {
            AppTask task = (AppTask) event.getNewValue();
            Activity current = activity;
            try {
                // A finished or missing activity skips execute, so the task never touches a
                // closing screen.
                if (current != null && !current.isFinishing()) {
                    task.execute(current);
                }
                // Runs whether or not execute ran, but is skipped if execute throws; the exception
                // is logged and not passed on to AppController.
                task.notifyDataUpdated(context);
            } catch (Exception e) {
                AppController.logException("Finishing task " + task.name, e);
            }
        }
    }

    /** The work of each kind of task. The outcome goes to task.succeeded and task.detail. */
    public static void executeTask(AppTask task, Context context, Activity activity, TaskManager manager) {
        // The activity is preferred as the context, so calls that need an activity context get one
        // when a screen is there.
        Context ctx = activity != null ? activity : context;
        AppController controller = AppController.getInstanceWithContext(ctx);
        DatabaseHelper db = controller.database;
        DreamEpgConnection connection = DreamEpgConnection.getInstance();
        // The active profile selects which stored data every database write below goes to.
        int profile = ProfilePreferences.getInstanceFor(ctx).getActiveProfileIfOther();
        AppController.log("Task: " + task.name, false, false, false);
        // The instanceof checks run in order and the first match wins. Any exception from any
        // branch ends up in the catch at the bottom.
        try {
            if (task instanceof ZapTask) {
                task.succeeded = connection.zap(((ZapTask) task).channel);
                task.detail = connection.getLastError();
            } else if (task instanceof NowPlayingToastTask) {
                NowPlayingToastTask stream = (NowPlayingToastTask) task;
                Activity host = activity != null ? activity : controller.getActivity();
                task.succeeded = stream.channel != null && host != null && connection.streamService(host, stream.event,
                        stream.channel.getServiceRef(), null, stream.channel.path, stream.transcode);
            } else if (task instanceof StreamFailedTask) {
                StreamFailedTask stream = (StreamFailedTask) task;
                Activity host = activity != null ? activity : controller.getActivity();
                task.succeeded = host != null && connection.streamService(host, stream.event, null, stream.url, stream.title, stream.notify);
            } else if (task instanceof AddTimerTask) {
                EpgEvent2 timer = ((AddTimerTask) task).timer;
                // If the first addTimer call fails, it is tried again with the last flag set to
                // true. detail then holds the error from the last call made.
                task.succeeded = connection.addTimer(timer, ctx, null, false, false)
                        || connection.addTimer(timer, ctx, null, false, true);
                task.detail = connection.getLastError();
                if (task.succeeded) {
                    // The timer list is read back from the receiver only after a timer was
                    // actually added.
                    refreshTimers(controller, connection, db, profile);
                }
            } else if (task instanceof OfflineTimerTask) {
                // The stored offline timer is converted to a timer entry and sent in a single
                // attempt, without the retry AddTimerTask uses.
                task.succeeded = connection.addTimer(((OfflineTimerTask) task).timer.toTimerEntry(), ctx, null, false, false);
                task.detail = connection.getLastError();
            } else if (task instanceof ChangeTimerStateTask) {
                ChangeTimerStateTask change = (ChangeTimerStateTask) task;
                task.succeeded = connection.changeTimer(change.timer, change.oldTimer, ctx);
                task.detail = connection.getLastError();
            } else if (task instanceof TimerUpdateTask) {
                task.succeeded = refreshTimers(controller, connection, db, profile);
                task.detail = connection.getLastError();
            } else if (task instanceof TimerCleanupTask) {
                connection.cleanupTimers();
                task.succeeded = refreshTimers(controller, connection, db, profile);
            } else if (task instanceof AutoTimerUpdateTask) {
                // A null list counts as failure and leaves the stored auto timers untouched; an
                // empty list is still saved.
                List autoTimers = connection.getAutoTimers();
                task.succeeded = autoTimers != null;
                if (autoTimers != null) {
                    db.saveAutoTimers(profile, new ArrayList<>(autoTimers));
                } else {
                    task.detail = connection.getLastError();
                }
            } else if (task instanceof BouquetsChangedTask) {
                List bouquets = connection.getBouquets(ctx, false);
                // An empty bouquet list counts as failure, so the stored bouquets are never
                // replaced with nothing.
                task.succeeded = bouquets != null && !bouquets.isEmpty();
                if (task.succeeded) {
                    db.writeBouquetsAndServices(bouquets, profile, false, true);
                    controller.resetBouquets();
                } else {
                    task.detail = connection.getLastError();
                }
            } else if (task instanceof BouquetsTask) {
                Bouquet bouquet = ((BouquetsTask) task).bouquet;
                List services = connection.getServices(bouquet.serviceRef);
                // Success only means the request answered; an empty service list is still saved.
                task.succeeded = services != null;
                if (services != null) {
                    db.saveProviders(profile, new ArrayList<>(services));
                }
            } else if (task instanceof ProviderReloadTask) {
                ArrayList<Service2> providers = new ArrayList<>();
                List tv = connection.getProviders(false);
                List radio = connection.getProviders(true);
                if (tv != null) {
                    providers.addAll(tv);
                }
                if (radio != null) {
                    providers.addAll(radio);
                }
                // Only the TV list decides success; a missing radio list just leaves radio
                // providers out of what is saved.
                task.succeeded = tv != null;
                if (task.succeeded) {
                    db.saveProviders(profile, providers);
                }
            } else if (task instanceof ScheduleTask) {
                ScheduleTask move = (ScheduleTask) task;
                task.succeeded = connection.moveService(move.channel.serviceRef, move.station.getServiceRef(), move.requestCode, move.force);
                task.detail = connection.getLastError();
            } else if (task instanceof DataUpdateTask || task instanceof StationTask) {
                Service2 station = task instanceof DataUpdateTask ? ((DataUpdateTask) task).station : ((StationTask) task).station;
                // A null or marker station counts as success inside loadEpg.
                task.succeeded = loadEpg(connection, db, station, profile);
            } else if (task instanceof EpgCheckTask) {
                // Reset so progress restarts at 1 for each full update.
                epgCounter = 0;
                boolean all = true;
                for (Service2 service : controller.getAllEvents()) {
                    // A failure does not stop the loop, and "all" stays false once any channel
                    // fails. For example, with three channels where the second fails, progress
                    // reports 1, 2 and 3, and succeeded ends up false.
                    all &= loadEpg(connection, db, service, profile);
                    epgCounter++;
                    // Reports after every channel, including failed ones, so the count always
                    // reaches the number of channels.
                    controller.runDeferred(epgCounter, "EPG_PROGRESS");
                }
                task.succeeded = all;
            } else if (task instanceof CleanOldEpgTask) {
                db.deleteOldEpgData();
                task.succeeded = true;
            } else if (task instanceof RecordingsUpdateTask) {
                RecordingsUpdateTask update = (RecordingsUpdateTask) task;
                ArrayList<String> dirs = new ArrayList<>();
                // An explicit directory limits the update to that one directory; otherwise every
                // known location is read, with the movie directory used when the location list is
                // empty.
                if (update.directory != null && update.directory.length() > 0) {
                    dirs.add(update.directory);
                } else {
                    dirs.addAll(controller.getLocations(null, true, true).locations);
                    if (dirs.isEmpty()) {
                        dirs.add(controller.getMovieDir(true));
                    }
                }
                task.succeeded = true;
                // One bad directory does not stop the others from being saved; detail keeps the
                // error of the last directory that failed.
                for (String dir : dirs) {
                    List movies = connection.getMovies(dir, false);
                    if (movies == null) {
                        task.succeeded = false;
                        task.detail = connection.getLastError();
                    } else {
                        db.saveMovies(movies, LocationList.formatPath(dir, true), profile, true);
                    }
                }
                // Fired even when some directories failed, so screens reload whatever was saved.
                controller.runDeferred(null, "MOVIE_DATA_AVAILABLE");
            } else if (task instanceof MovieMoveTask) {
                task.succeeded = connection.deleteMovie(((MovieMoveTask) task).movieId);
                task.detail = connection.getLastError();
            } else if (task instanceof MovieLocationsUpdateTask || task instanceof LocationsChangedTask) {
                LocationList locations = connection.getLocations();
                // A null answer is failure. An empty list counts as success but does not overwrite
                // the stored locations or trigger a reload.
                task.succeeded = locations != null;
                if (locations != null && !locations.locations.isEmpty()) {
                    db.saveLocations(locations, profile);
                    controller.reloadLocations(true);
                }
            } else if (task instanceof DuplicationLocationsTask) {
                // Uses the location list as currently held, without asking the receiver again.
                for (String dir : controller.getLocations(null, true, false).locations) {
                    db.deleteDuplicateMovies(dir);
                }
                task.succeeded = true;
            } else if (task instanceof MovieLinkTask) {
                db.updateTimerMovies();
                task.succeeded = true;
            } else if (task instanceof TagsUpdateTask) {
                // The answer is parsed into tag entries by the TypedHandler; a null result leaves
                // the tags table untouched.
                List tags = connection.callUrl("/web/gettags", new app.enigma2.xml.TypedHandler("e2tag", 8));
                task.succeeded = tags != null;
                if (tags != null) {
                    // All stored tags are deleted before the new ones are inserted, so an empty
                    // answer clears the table.
                    db.database.delete("tags", null, null);
                    for (Object tag : tags) {
                        android.content.ContentValues values = new android.content.ContentValues();
                        values.put("timestamp", DatabaseHelper.getSqlDateFormat().format(new Date()));
                        values.put("tagname", ((app.model2.Tag) tag).name);
                        db.database.insert("tags", null, values);
                    }
                }
            } else if (task instanceof SaveTagsTask) {
                task.succeeded = connection.saveTags(((SaveTagsTask) task).tags);
            } else if (task instanceof PowerCommandTask) {
                PowerCommandTask power = (PowerCommandTask) task;
                // A stored MAC address means wake-on-LAN to the host; without one, the power
                // command goes to the receiver, and a null reply counts as failure.
                if (power.macAddress != null && power.macAddress.length() > 0) {
                    task.succeeded = DreamEpgConnection.sendWakeOnLan(power.host, power.macAddress);
                } else {
                    task.succeeded = connection.setPowerState(power.command) != null;
                }
                task.detail = connection.getLastError();
            } else if (task instanceof DeviceInfoTask) {
                task.succeeded = connection.getDeviceInfo() != null;
                task.detail = connection.getLastError();
            } else if (task instanceof TunerInfoTask) {
                Category2 about = connection.getDeviceAbout();
                task.succeeded = about != null;
                // Sent even when the device info is null, so the listener always gets the current
                // power state.
                controller.runDeferred(new StatusInfo(about, connection.getPowerState(profile)), "TUNER_INFO");
            } else if (task instanceof VpsCheckTask) {
                task.succeeded = connection.detectVpsPlugin(activity);
                controller.runDeferred(task.succeeded, "VPS_CHECK");
            } else if (task instanceof PiconTask) {
                PiconTask picons = (PiconTask) task;
                java.util.HashMap<String, String> map = new java.util.HashMap<>();
                for (Object item : picons.items) {
                    Service2 service = (Service2) item;
                    map.put(service.getServiceRef(), service.path);
                }
                // The map is keyed by service reference, so several items with the same reference
                // give one entry, and the count passed is the number of distinct references.
                connection.updatePiconsFromReceiver(map, ctx, map.size(), db);
                task.succeeded = true;
                AppController.refreshState();
            } else if (task instanceof CoverUpdateTask) {
                task.succeeded = updateCovers(connection, db, ctx);
            } else if (task instanceof StationUpdateTask) {
                List bouquets = connection.getBouquets(ctx, false);
                // A failed bouquet request produces no search result event at all.
                task.succeeded = bouquets != null;
                if (bouquets != null) {
                    // Counts of new, removed and renamed channels, compared by service reference.
                    java.util.HashMap<String, String> known = new java.util.HashMap<>();
                    for (Service2 service : controller.getAllEvents())
                        known.put(service.getServiceRef(), service.getServiceName());
                    java.util.HashMap<String, String> found = new java.util.HashMap<>();
                    for (Bouquet bouquet : (List<Bouquet>) bouquets)
                        for (Service2 service : (List<Service2>) bouquet.getServices())
                            found.put(service.getServiceRef(), service.getServiceName());
                    // Example: known {A:"One", B:"Two"} and found {A:"One HD", C:"Three"} give 1
                    // added (C), 1 renamed (A) and, below, 1 removed (B). A null found name never
                    // counts as renamed.
                    int added = 0, renamed = 0;
                    for (java.util.Map.Entry<String, String> entry : found.entrySet()) {
                        if (!known.containsKey(entry.getKey()))
                            added++;
                        else if (entry.getValue() != null && !entry.getValue().equals(known.get(entry.getKey())))
                            renamed++;
                    }
                    // Services that appear in several bouquets are counted once, because both maps
                    // are keyed by reference.
                    int removed = 0;
                    for (String ref : known.keySet())
                        if (!found.containsKey(ref))
                            removed++;
                    // The list order is added, removed, renamed.
                    controller.runDeferred(java.util.Arrays.asList(added, removed, renamed), "STATION_SEARCH_RESULT");
                }
            } else if (task instanceof TimezoneCheckTask) {
                task.succeeded = true;
                // A delta of zero means the clocks agree, so nothing is sent.
                if (AppController.getTimeZoneDelta() != 0) {
                    controller.runDeferred(AppController.getTimeZoneDelta(), "TIMEZONE_WRONG");
                }
            } else if (task instanceof FreeSpaceCheckTask) {
                Category2 about = connection.getDeviceAbout();
                task.succeeded = about != null;
            } else if (task instanceof SearchRequestTask) {
                Cursor cursor = db.querySearchRequests();
                cursor.close();
                task.succeeded = true;
            } else if (task instanceof RecordToFileTask) {
                RecordToFileTask record = (RecordToFileTask) task;
                Intent intent = new Intent(ctx, de.zenrotec.dreamepg.RecordingService.class);
                intent.putExtra("TIMER_ID", record.timer.getLabel());
                intent.putExtra("FILENAME", record.fileName);
                intent.putExtra("URI", record.url);
                controller.startServiceSafely(ctx, intent);
                task.succeeded = true;
            } else if (task instanceof FileMoveTask) {
                FileMoveTask move = (FileMoveTask) task;
                task.succeeded = download(move.title, new File(move.path, move.name3));
            } else if (task instanceof RecordingMoveTask) {
                // A recording of the receiver (its address in the title) copied to its file on the device
                // (path + name2, as the download entry holds them).
                RecordingMoveTask move = (RecordingMoveTask) task;
                String url = move.title;
                File target = new File(move.path, move.name2);
                // If the file exists and overwrite is off, nothing is downloaded and the task
                // fails.
                task.succeeded = (move.overwrite || !target.exists()) && download(url, target);
                // The item is stored as 9 on success and -1 otherwise, then saved and announced,
                // so screens see either outcome.
                move.item.priority = task.succeeded ? 9 : -1;
                db.updateDownload(move.item);
                controller.runDeferred(move.item, "DOWNLOAD_STATUS_CHANGED");
            } else if (task instanceof ServiceTask) {
                ((ServiceTask) task).service.stopSelf();
                task.succeeded = true;
            } else if (task instanceof StringTask) {
                notifyProgress(ctx, ((StringTask) task).text);
                task.succeeded = true;
            } else if (task instanceof SimpleTask) {
                ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(PROGRESS_NOTIFICATION);
                task.succeeded = true;
            } else if (task instanceof WaitTask) {
                // Blocks this worker thread for one second, which holds up the queue the task is
                // in.
                Thread.sleep(1000);
                task.succeeded = true;
            } else if (task instanceof WidgetRefreshTask) {
                // setPackage limits the broadcast to this app's own receivers.
                ctx.sendBroadcast(new Intent("de.zenrotec.dvbc.tv.player.REFRESH_WIDGETS").setPackage(ctx.getPackageName()));
                task.succeeded = true;
            } else if (task instanceof LicenseTask) {
                task.succeeded = license.LicenseServer.check((LicenseTask) task);
                if (!task.succeeded) {
                    // Only a failed check clears the stored flag; success leaves it as it is.
                    ProfilePreferences.getInstanceFor(ctx).putBoolean("LC_VALIDATE", false);
                }
            } else if (task instanceof HbbTvUpdateTask) {
                // The HbbTV pages of the HbbTV server's list (the host of their logos): a full update keeps the
                // entries the list marks disabled too, an enabling one shows every entry.
                HbbTvUpdateTask update = (HbbTvUpdateTask) task;
                try (InputStream in = new URL("https://app.example/hbbtv/list.json").openStream()) {
                    org.json.JSONArray list = new org.json.JSONArray(new String(in.readAllBytes(), "UTF-8"));
                    ArrayList<HbbtvEntry> entries = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        org.json.JSONObject page = list.getJSONObject(i);
                        List<String> channels = new ArrayList<>();
                        // A page without "channels" gets an empty channel list.
                        for (int c = 0; page.has("channels") && c < page.getJSONArray("channels").length(); c++)
                            channels.add(page.getJSONArray("channels").getString(c));
                        // A page missing the "enabled" field counts as enabled, and an update with
                        // enabled set treats every page as enabled.
                        boolean enabled = update.enabled || page.optBoolean("enabled", true);
                        // A full update keeps disabled pages too, with enabled stored as false. A
                        // missing "pos" falls back to the page's index in the list.
                        if (enabled || update.full)
                            entries.add(new HbbtvEntry(page.getInt("id"), page.getString("title"), page.getString("url"), page.optInt("pos", i),
                                    page.optString("picon", null), channels, enabled, page.optBoolean("html"), page.optBoolean("exp")));
                    }
                    db.saveHbbtvEntries(entries);
                    // The time of this update is stored in milliseconds, as a string.
                    ProfilePreferences.getInstanceFor(ctx).putString("hbbtv_update", String.valueOf(System.currentTimeMillis()));
                    controller.runDeferred(null, "HBBTV_UPDATED");
                    task.succeeded = true;
                } catch (Exception e) {
                    // Any error in fetching or parsing lands here before anything is saved, so the
                    // stored entries and the update time stay as they were.
                    task.detail = e.toString();
                }
            } else if (task instanceof VersionTask) {
                // The version server is not part of the app; nothing new is known.
                task.succeeded = true;
            } else {
                task.succeeded = true;
            }
        } catch (Exception e) {
            // The fallback for every branch: the task fails and carries the exception's message.
            task.succeeded = false;
            task.detail = e.getMessage();
            AppController.logException("Task failed: " + task.name, e);
        }
    }

    /**
     * One fixed id, so each StringTask replaces the same notification and SimpleTask removes it.
     */
    private static final int PROGRESS_NOTIFICATION = 1000;

    /**
     * Shows an indeterminate progress bar on the "default" channel, with the app name as the
     * title.
     */
    private static void notifyProgress(Context context, String text) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(PROGRESS_NOTIFICATION, new NotificationCompat.Builder(context, "default").setContentTitle(context.getString(R.string.app_name))
                .setContentText(text).setSmallIcon(R.drawable.icon_notification).setProgress(0, 0, true).build());
    }

    /** Reads the receiver's timers into the database and the timer list. */
    private static boolean refreshTimers(AppController controller, DreamEpgConnection connection, DatabaseHelper db, int profile) {
        // The vps_plugin preference decides how timers are requested. A null answer returns false
        // without touching the database or the list.
        List timers = connection.getTimers(ProfilePreferences.getInstance().getBoolean2("vps_plugin", false), false);
        if (timers == null) {
            return false;
        }
        db.saveTimers(profile, (List<TimerItem>) timers, false, true);
        controller.refreshTimerList();
        return true;
    }

    /** Reads a channel's EPG from the receiver into the database. */
    private static boolean loadEpg(DreamEpgConnection connection, DatabaseHelper db, Service2 station, int profile) {
        // Null stations and markers are skipped as successes, so a full EPG run is not marked
        // failed because of them.
        if (station == null || station.isMarker()) {
            return true;
        }
        // A null answer keeps the stored events for this station.
        List events = connection.getEventList(station, false, false);
        if (events == null) {
            return false;
        }
        db.saveEvents(events, station, profile, true, true, true, false);
        return true;
    }

    /** Each recording without a cover gets the picture the receiver keeps beside it (name.jpg). */
    private static boolean updateCovers(DreamEpgConnection connection, DatabaseHelper db, Context context) {
        // Only rows still without a cover are read, so each run retries the ones that failed
        // before.
        Cursor cursor = db.database.query("movies", new String[]{"servicereffile", "file"}, "cover IS NULL", null, null, null, null);
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                String file = cursor.getString(1);
                // A file name without an extension has nothing to swap for ".jpg".
                if (file == null || !file.contains(".")) {
                    continue;
                }
                // Only the last extension is replaced, for example "/media/a.rec.ts" becomes
                // "/media/a.rec.jpg".
                String url = connection.getStreamUrl(DreamEpgConnection.getAuthPrefix(context, false, true), null,
                        file.substring(0, file.lastIndexOf('.')) + ".jpg", false, false);
                // A missing picture only skips this recording, so the method always returns true.
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap cover = BitmapFactory.decodeStream(in);
                    // An undecodable picture leaves the cover NULL, so it is tried again next
                    // time.
                    if (cover != null) {
                        db.updateMovieCover(cursor.getString(0), cover);
                    }
                } catch (Exception e) {
                    AppController.log("No cover for " + file, false, false, false);
                }
            }
        } finally {
            cursor.close();
        }
        return true;
    }

    /** Copies the URL's content to the file. */
    private static boolean download(String url, File target) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Parent directories are created before writing. The output file is opened only after
            // the connection's stream is open, so a failed connection leaves an existing file
            // untouched.
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream()) {
                // The copy uses 64 KiB chunks until read returns -1.
                try (OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[64 * 1024];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    // A partial file is deleted before the error goes to the outer catch, which
                    // logs it and returns false.
                    target.delete();
                    throw e;
                }
            }
            return true;
        } catch (Exception e) {
            AppController.logException("Download " + url, e);
            return false;
        }
    }

    /** A recording row for a finished download, so it shows among the recordings. */
    public static void createMovieFromDownload(Context context, FileInfo download) {
        // The title comes from the download's name, and the file's last-modified time stands in
        // for the start time.
        EpgEvent2 movie = new EpgEvent2();
        movie.setTitle(download.name);
        movie.file = download.path;
        movie.localFile = true;
        movie.setStart(new Date(new File(download.path).lastModified()));
        ArrayList<EpgEvent2> movies = new ArrayList<>();
        movies.add(movie);
        // The parent directory, formatted as a location, decides which recording list the row
        // joins.
        AppController.getInstanceWithContext(context).database.saveMovies(movies, LocationList.formatPath(new File(download.path).getParent(), true),
                ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther(), false);
    }

    /** Opens the mail app with the support request and the log attached. */
    public static void sendSupportEmail(ContactAgainTask task, Activity activity, String address) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // message/rfc822 offers mail apps in the chooser.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, task.title);
        intent.putExtra(Intent.EXTRA_TEXT, task.message);
        if (task.attachment != null) {
            // Attached as a file URI only when an attachment exists.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(task.attachment));
        }
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.menu_support)));
            // Set only when starting the chooser did not throw; if no app can take the mail, sent
            // stays unchanged and the error is logged.
            task.sent = true;
        } catch (Exception e) {
            AppController.logException("No mail app", e);
        }
    }
}
