/*
 * Process-wide singleton created by init and reached through getInstanceWithContext, which also
 * records the activity in front. Its constructor opens the database with write-ahead logging, and
 * the bouquet, timer, location, picon and colour lookups read from it through lazily filled
 * caches. Changes are announced with runDeferred, which always delivers listeners their events on
 * the main thread. Most process-wide flags are plain static fields, read and written without
 * synchronisation.
 */
package app.epg2;

import android.app.ProgressDialog;

import app.data.ChannelSettings;
import app.model2.OverviewEntry;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.Preference;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import app.database.DatabaseHelper;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.LocationEntry;
import app.model2.LocationList;
import app.model2.Service2;
import app.model2.Tag;
import app.model2.ServiceSettings;
import app.timers.TimerItem;
import app.ui.ProfilePreferences;
import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's process-wide hub: the open database and the bouquets, channels and timers read from it, the event
 * bus that screens and tasks talk over, logging, thread pools, theme colours and the app's settings and flags.
 * It is not the Application: ApplicationTV creates it at start, and every caller reaches it with
 * getInstanceWithContext, which also remembers the activity in front.
 */
public final class AppController {
    /**
     * Also used as the log tag and as the prefix of wake-lock names.
     */
    public static final String TAG = "DVBTV";
    /**
     * Set once by init; the static helpers that read it return defaults or null while it is unset.
     */
    public static AppController instance;

    // What this build is: a player for Enigma2 receivers. The other backends the code knows stay off.
    public static boolean isIptvBackend = false;
        public static boolean satBackend = false;
    public static boolean portal = false;
    public static boolean xtreamAllowed = false;
    public static boolean extendedEdition = false;
    public static boolean basicEdition = false;
    public static boolean legacyVersion3 = false;
    public static boolean isPlayerApp = false;
    public static boolean consentMode = false;
    public static boolean brandingEnabled = false;
    public static boolean customBranding = false;
    public static boolean showSetupWarning = true;
    public static boolean markersVisible = true;
    public static boolean compactDetails = false;
    public static boolean tabletLayout = false;
    /**
     * Defaults to TV, which keeps isSmallScreen false.
     */
    public static boolean isTv = true;
    public static boolean dateFlag = false;

    // State shared by the whole process
    public static boolean initialized = false;
    public static boolean loading = false;
    public static boolean appReady = false;
    public static boolean dialogOpen = false;
    public static boolean alarmsSet = false;
    public static boolean checkingTimers = false;
    public static boolean pendingPermission = false;
    public static boolean timeshiftPaused = false;
    public static boolean profileLocked = false;
    public static boolean skipDarkPicons = false;
    public static boolean debugEnabled = false;
    public static boolean logToFile = false;
    public static boolean fontScaleForced = false;
    /**
     * Read from the settings on the first applyLargeFont only; a changed setting is used after
     * this is set back to null.
     */
    public static String fontScaleSetting = null;
    public static Service2 currentChannel = null;
    /**
     * Copy-on-write, so the log screen can iterate while other threads append; log keeps at most
     * 500 lines.
     */
    public static final CopyOnWriteArrayList<String> logMessages = new CopyOnWriteArrayList<>();

    /**
     * The application context where there is one, so the singleton never holds on to an activity.
     */
    public final Context context;
    public final DatabaseHelper database;
    /**
     * The event bus; runDeferred fires it, addListenerUnique and removePropertyChangeListener
     * manage its listeners.
     */
    public final PropertyChangeSupport support = new PropertyChangeSupport(this);
    public final HashMap registry = new HashMap();
    /**
     * getLimitedBouquets replaces its contents and hands back this list itself.
     */
    public final CopyOnWriteArrayList<Bouquet> loadedBouquets = new CopyOnWriteArrayList<>();
    /**
     * Filled lazily by getPendingTimers; clearColorAndTimerCaches empties it, so the next call
     * queries again.
     */
    public final CopyOnWriteArrayList<TimerItem> pendingTimers = new CopyOnWriteArrayList<>();
    /**
     * Weak, so a closed activity can be collected; getActivity falls back to mainActivity.
     */
    public WeakReference<Activity> activityReference = new WeakReference<>(null);
    public WeakReference<Activity> mainActivity = new WeakReference<>(null);
    public de.zenrotec.dreamepg.epgtimeline.DreamTimelineView timelineView;
    public Object magazineView;
    public String currentKey;
    public ChannelSettings channelSettings;
    public Integer customToastStyle;
    /**
     * At most one check runs; startStreamCheck cancels the previous one.
     */
    public android.os.AsyncTask streamCheckTask;

    // Flags of the running app
    public boolean debugBuild = false;
        /**
         * Static, unlike the instance flags around it, so it is shared by the whole process.
         */
        public static boolean isTvhBackend = false;
    public boolean isXmltvBackend = false;
    public boolean isWebBackend = false;
    public boolean isSharedEpgMode = false;
    public boolean isStreamOnlyMode = false;
    public boolean timerStateFilter = false;
    public boolean is_Dreambox_Neutrino_Enigma2 = false;
    public boolean isFull = false;
    public boolean playerBuild = false;
    public boolean playerMode = false;
    public boolean limitedPlayerMode = false;
    public boolean restrictedMode = false;
    public boolean profileSwitchLocked = false;
    public boolean updatesSuspended = false;
    public boolean checkBlocked = false;
    public boolean switchBlocked = false;
    public boolean featureX = false;
    public boolean flagU = false;
    public boolean useConsentKey = false;
    public boolean useLauncherActivity = false;
    public boolean disableNotificationIntent = false;
    public boolean localMode = false;
    public boolean ftpDisabledDefault = false;
    public boolean hdIconMode = true;
    public boolean nowPlayingDisabled = false;
    public boolean sleeping = false;
    public boolean updateDialogOpen = false;
    public boolean movieProgressShown = false;
    public boolean movieUpdateRunning = false;
    public boolean hardwareOnly = false;
    public boolean compatibilityMode = false;
    public boolean movieListDisabled = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Index 0 is a pool of four threads; index 1 runs tasks one at a time in submission order.
     */
    private final ExecutorService[] pools = {Executors.newFixedThreadPool(4), Executors.newSingleThreadExecutor()};
    /**
     * Colours by attribute id for the theme in use; cleared whenever the theme or the caches
     * change.
     */
    private final HashMap<Integer, Integer> colorCache = new HashMap<>();
    /**
     * Loaded by getLocations and kept until reload or reloadLocations.
     */
    private LocationList locations;
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock recordingLock;

    private AppController(Context context) {
        // Some contexts return null for getApplicationContext, and then the given one is used.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Done before the database opens, so the preferences are bound to the application context
        // first.
        ProfilePreferences.getInstanceFor(this.context);
        database = new DatabaseHelper(this.context);
        // Readers on other threads (bouquet lists, row cursors) must not wait for a writer's open
        // transaction, which itself waits for the helper's lock held by such a reader.
        database.setWriteAheadLoggingEnabled(true);
        // Opened once; later queries such as getTags and deletePicons use this handle.
        database.database = database.getWritableDatabase();
    }

    /** Creates the controller once, at the start of the process. */
    public static synchronized AppController init(Context context) {
        // Synchronized, so two threads starting at once get the same instance.
        if (instance == null) {
            instance = new AppController(context);
        }
        return instance;
    }

    public static AppController getInstance() {
        return instance;
    }

    public static AppController getInstance(Context context) {
        return getInstanceWithContext(context);
    }

    /** The controller; an activity passed in becomes the one dialogs and toasts are shown on. */
    public static AppController getInstanceWithContext(Context context) {
        // getInstanceWithContext itself is not synchronized; init repeats the null check under its
        // lock.
        if (instance == null) {
            init(context);
        }
        // A finishing activity is not recorded, so dialogs and toasts do not go to a closing
        // window.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            instance.activityReference = new WeakReference<>((Activity) context);
        }
        return instance;
    }

    public static DatabaseHelper getDatabase(Context context) {
        return getInstanceWithContext(context).database;
    }

    public DatabaseHelper getDataLoader() {
        return database;
    }

    public Activity getActivity() {
        Activity activity = activityReference.get();
        // A finished activity is skipped as well; when mainActivity is empty too, the result is
        // null.
        if (activity == null || activity.isFinishing()) {
            activity = mainActivity.get();
        }
        return activity;
    }

    /** The activity in front, or the app's context when there is none (or when an activity is not wanted). */
    public Context getContext(boolean activityOnly) {
        // With activityOnly true, callers get null rather than the application context when no
        // activity is in front.
        Activity activity = getActivity();
        if (activity != null) {
            return activity;
        }
        return activityOnly ? null : context;
    }

    // ---- Event bus ----

    public void addListenerUnique(PropertyChangeListener listener) {
        // PropertyChangeSupport keeps duplicates, so removing first means a listener added twice
        // still hears each event once.
        support.removePropertyChangeListener(listener);
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    /** Sends the event name with its value to every listener, on the main thread. */
    public void runDeferred(Object value, String name) {
        // With an old value of null the support always fires, even when the value is null, as for
        // BOUQUETS_RELOADED.
        final PropertyChangeEvent event = new PropertyChangeEvent(this, name, null, value);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread listeners run before runDeferred returns; from other threads they
            // run later, in posting order.
            support.firePropertyChange(event);
        } else {
            mainHandler.post(() -> support.firePropertyChange(event));
        }
    }

    // ---- Logging ----

    /** A log line: kept for the log screen and the support mail, and written to the log file when that is on. */
    public static void log(String message, boolean error, boolean always, boolean toast) {
        if (error) {
            Log.e(TAG, message);
        } else {
            Log.d(TAG, message);
        }
        // The time of day in the device's zone, in front of the message.
        String line = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()) + " " + message;
        logMessages.add(line);
        // Drops the oldest lines; a loop, because other threads may append meanwhile.
        while (logMessages.size() > 500) {
            logMessages.remove(0);
        }
        if (logToFile || always) {
            writeToLogFile(line);
        }
    }

    public static void logMessage(String message) {
        log(message, false, false, false);
    }

    public static void logWarning(String message) {
        log("WARNING: " + message, false, false, false);
    }

    public static void logError(String message) {
        log("ERROR: " + message, true, false, false);
    }

    public static void logError(String message, Exception e) {
        logException(message, e);
    }

    public static void logException(String message, Throwable e) {
        log(message + ": " + Log.getStackTraceString(e), true, false, false);
    }

    /**
     * Synchronized, so lines from several threads are appended whole and in order; the file is
     * opened for appending once per line.
     */
    private static synchronized void writeToLogFile(String line) {
        if (instance == null || !logToFile) {
            return;
        }
        try (FileWriter writer = new FileWriter(getLogFilePath(), true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            Log.e(TAG, "Log file", e);
        }
    }

    public static String getLogFileName() {
        return "dvbtvplayer_log.txt";
    }

    public static String getLogFilePath() {
        // External app storage first, internal storage when that is unavailable; without a
        // controller the result is just the relative file name.
        File dir = instance == null ? null : instance.context.getExternalFilesDir(null);
        if (dir == null && instance != null) {
            dir = instance.context.getFilesDir();
        }
        return new File(dir, getLogFileName()).getAbsolutePath();
    }

    public static void setFileLogging(Context context, boolean enabled) {
        // Stored under logToFileNew so the choice outlasts the process.
        logToFile = enabled;
        ProfilePreferences.getInstanceFor(context).putBoolean("logToFileNew", enabled);
    }

    // ---- Bouquets, channels and timers from the database ----

    public List<Bouquet> getBouquets() {
        return database.getBouquets(ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther(), false, false);
    }

    /** Loads the bouquets of a profile into loadedBouquets and returns them. */
    public List<Bouquet> getLimitedBouquets(int profileId, boolean allProfiles, boolean skipServices) {
        // Every call replaces loadedBouquets, so lists returned by earlier calls change as well.
        ArrayList<Bouquet> bouquets = database.getBouquets(profileId, allProfiles, skipServices);
        loadedBouquets.clear();
        loadedBouquets.addAll(bouquets);
        return loadedBouquets;
    }

    /** Forgets the cached bouquets, so the next call reads them from the database again. */
    public void resetBouquets() {
        database.bouquets = null;
    }

    public void reloadBouquets(boolean notify) {
        // Read again before the event is sent, so listeners reacting to BOUQUETS_RELOADED find
        // fresh data.
        resetBouquets();
        getBouquets();
        if (notify) {
            runDeferred(null, "BOUQUETS_RELOADED");
        }
    }

    /**
     * Exact, case-sensitive title match; the first bouquet in order wins.
     */
    public Bouquet getBouquetByName(String title) {
        if (title != null) {
            for (Bouquet bouquet : getBouquets()) {
                if (title.equals(bouquet.title)) {
                    return bouquet;
                }
            }
        }
        return null;
    }

    public Bouquet getBouquetById(String id) {
        if (id != null) {
            for (Bouquet bouquet : getBouquets()) {
                if (id.equals(bouquet.id)) {
                    return bouquet;
                }
            }
        }
        return null;
    }

    public Bouquet getDefaultBouquet() {
        List<Bouquet> bouquets = getBouquets();
        // The last bouquet used, by title; when it is gone, the first bouquet; null when there are
        // no bouquets.
        String last = ProfilePreferences.getInstanceFor(context).getString2("last_bouquet", null);
        Bouquet bouquet = getBouquetByName(last);
        return bouquet != null ? bouquet : bouquets.isEmpty() ? null : bouquets.get(0);
    }

    public ArrayList<Service2> getBouquetServices(String bouquetTitle) {
        Bouquet bouquet = getBouquetByName(bouquetTitle);
        return bouquet == null ? new ArrayList<>() : bouquet.getServices();
    }

    public ArrayList<Service2> getServicesOfBouquet(Bouquet bouquet) {
        return bouquet == null ? new ArrayList<>() : bouquet.getServices();
    }

    /** Every channel of every bouquet, each service reference once. */
    public ArrayList<Service2> getAllEvents() {
        ArrayList<Service2> all = new ArrayList<>();
        HashSet<String> refs = new HashSet<>();
        for (Bouquet bouquet : getBouquets()) {
            // Markers are left out. With bouquet A holding X and Y and bouquet B holding Y and Z,
            // the result is X, Y, Z, each in its first bouquet's order.
            for (Service2 service : (ArrayList<Service2>) bouquet.getServicesWithoutMarker()) {
                if (refs.add(service.getServiceRef())) {
                    all.add(service);
                }
            }
        }
        return all;
    }

    /** The channel with this reference, in the named bouquet or, with no bouquet named, in any. */
    public Service2 findChannel(String bouquetTitle, String serviceRef) {
        if (serviceRef == null) {
            return null;
        }
        for (Bouquet bouquet : getBouquets()) {
            // A named bouquet limits the search; markers count, since getServices is used here.
            if (bouquetTitle != null && !bouquetTitle.equals(bouquet.title)) {
                continue;
            }
            for (Service2 service : (ArrayList<Service2>) bouquet.getServices()) {
                if (serviceRef.equals(service.getServiceRef())) {
                    return service;
                }
            }
        }
        return null;
    }

    public Service2 findChannelByName(String name) {
        if (name == null) {
            return null;
        }
        // Both sides are normalised with the quality suffix removed: "Channel One HD" and "channel
        // one" both become "channelone" and match.
        String wanted = normalizeName(name, false, true);
        for (Service2 service : getAllEvents()) {
            // The service's path is what is compared as its name; services without one are
            // skipped.
            if (service.path != null && normalizeName(service.path, false, true).equals(wanted)) {
                return service;
            }
        }
        return null;
    }

    public boolean hasChannelName(String name) {
        return findChannelByName(name) != null;
    }

    public String getServiceIdByName(String name) {
        Service2 service = findChannelByName(name);
        return service == null ? null : service.getServiceRef();
    }

    /** Whether the event's channel is one of the app's channels. */
    public boolean hasMatchingService(EpgEvent2 event) {
        // The reference is tried first, the name only when no channel has that reference.
        return event != null && (findChannel(null, event.getServiceRef()) != null || hasChannelName(event.getServiceName()));
    }

    /** The first bouquet holding the channel; with fallback, the first bouquet when none does. */
    public Bouquet findBouquetOfService(String serviceRef, boolean fallback) {
        List<Bouquet> bouquets = getBouquets();
        for (Bouquet bouquet : bouquets) {
            for (Service2 service : (ArrayList<Service2>) bouquet.getServices()) {
                // Bouquets are scanned in order, so a channel in several bouquets belongs to the
                // first.
                if (service.getServiceRef() != null && service.getServiceRef().equals(serviceRef)) {
                    return bouquet;
                }
            }
        }
        return fallback && !bouquets.isEmpty() ? bouquets.get(0) : null;
    }

    public Bouquet findBouquetOfChannel(Service2 service) {
        return service == null ? null : findBouquetOfService(service.getServiceRef(), true);
    }

    public int getMaxServices() {
        try {
            // Stored as text; a value that is not a number gives the default 1000.
            return Integer.parseInt(ProfilePreferences.getInstanceFor(context).getString2("max_services", "1000"));
        } catch (NumberFormatException e) {
            return 1000;
        }
    }

    /** The channel references marked for VPS timers. */
    public ArrayList<String> getVpsServices() {
        return new ArrayList<>(ProfilePreferences.getInstanceFor(context).getStringSet2("vps_services", new HashSet<>()));
    }

    /** The timers that have not ended, as read from the database. */
    public CopyOnWriteArrayList<TimerItem> getPendingTimers() {
        // An empty list counts as not loaded, so with no pending timers the database is asked on
        // every call.
        if (pendingTimers.isEmpty()) {
            refreshTimerList();
        }
        return pendingTimers;
    }

    public void refreshTimerList() {
        // The active timers (enabled, not ended); queryPendingTimers lists the failed ones (state < 0).
        Cursor cursor = database.queryTimers(0);
        try {
            ArrayList<TimerItem> timers = DatabaseHelper.cursorToTimers(cursor);
            // Cleared only after the cursor is read, so a failed conversion leaves the old list;
            // the cursor is closed either way.
            pendingTimers.clear();
            pendingTimers.addAll(timers);
        } finally {
            cursor.close();
        }
    }

    /**
     * The timer recording the event: on the same channel (by reference, or by name when matchName) and running
     * over the event's time. With matchTitle the titles must agree too; with startInside the event must start
     * inside the timer, not just overlap it; without includeFinished only timers that have not ended count.
     */
    public TimerItem findMatchingTimer(EpgEvent2 event, boolean matchName, boolean matchTitle, boolean startInside, boolean includeFinished) {
        if (event == null || event.startTime == null) {
            return null;
        }
        long start = event.startTime.getTime();
        // An event without an end counts as zero length at its start.
        long end = event.endTime != null ? event.endTime.getTime() : start;
        for (TimerItem timer : getPendingTimers()) {
            if (timer.startTime == null || timer.endTime == null) {
                continue;
            }
            // timer.daysSpec is compared with the event's service reference, timer.dayNames with
            // its name, the latter only when matchName is set.
            boolean sameChannel = timer.daysSpec != null && timer.daysSpec.equals(event.getServiceRef())
                    || matchName && timer.dayNames != null && timer.dayNames.equals(event.getServiceName());
            if (!sameChannel || !includeFinished && timer.isFinished()) {
                continue;
            }
            // Titles are compared only when both are known; a missing title never excludes a
            // timer.
            if (matchTitle && timer.title != null && event.getTitle() != null && !timer.title.equals(event.getTitle())) {
                continue;
            }
            // For a timer 20:00 to 22:00: an event 21:30 to 23:00 is inside and overlaps; one
            // 19:00 to 20:30 only overlaps; one 22:00 to 23:00 does neither, since both ends are
            // exclusive.
            boolean inside = start >= timer.startTime.getTime() && start < timer.endTime.getTime();
            boolean overlaps = start < timer.endTime.getTime() && end > timer.startTime.getTime();
            if (startInside ? inside : overlaps) {
                return timer;
            }
        }
        return null;
    }

    public TimerItem findTimerForEvent(EpgEvent2 event) {
        // Lenient: the name may match instead of the reference, titles may differ, any overlap
        // counts and ended timers are included.
        return findMatchingTimer(event, true, false, false, true);
    }

    /** The player settings stored for a channel, or null. */
    public ServiceSettings getDefaultService(String serviceRef) {
        return serviceRef == null ? null : database.getServiceSettings(serviceRef);
    }

    public void deleteDefaultService(ServiceSettings settings) {
        if (settings != null) {
            database.deleteServiceSettings(settings.serviceRef);
        }
    }

    // ---- Locations of recordings ----

    public LocationList getLocations(String filter, boolean enabledOnly, boolean reload) {
        // The cached list is returned whatever enabledOnly asks for, until reload is set or
        // reloadLocations clears it.
        if (locations == null || reload) {
            locations = database.loadLocations(ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther(), enabledOnly);
        }
        return locations;
    }

    public void reloadLocations(boolean notify) {
        locations = null;
        getLocations(null, true, true);
        if (notify) {
            runDeferred(null, "LOCATIONS_DATA_CHANGED");
        }
    }

    public void updateLocations(LocationList list) {
        if (list != null) {
            // A null list saves nothing, but the reload and LOCATIONS_DATA_CHANGED still follow.
            database.saveLocations(list, ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther());
        }
        reloadLocations(true);
    }

    /** The receiver's movie folder, with or without its root. */
    public String getMovieDir(boolean withRoot) {
        String dir = ProfilePreferences.getInstanceFor(context).getString2("movie_dir", "/hdd/movie/");
        // "/media/hdd/movie/" becomes "/hdd/movie/" without the root; the default has no such root
        // and stays as it is.
        if (!withRoot && dir.startsWith("/media")) {
            dir = dir.substring("/media".length());
        }
        return dir;
    }

    /** The receiver's recording tags as last fetched (table tags), by name. */
    public ArrayList<Tag> getTags() {
        ArrayList<Tag> tags = new ArrayList<>();
        // The cursor is closed by try-with-resources; rows come sorted by tag name.
        try (android.database.Cursor cursor = database.database.query("tags", new String[]{"tagname"}, null, null, null, null, "tagname")) {
            while (cursor.moveToNext()) {
                Tag tag = new Tag();
                tag.name = cursor.getString(0);
                tags.add(tag);
            }
        }
        return tags;
    }

    public String getTrashDir() {
        // Relies on the movie folder ending with a slash, as the default does: "/hdd/movie/" gives
        // "/hdd/movie/.Trash/".
        return getMovieDir(true) + ".Trash/";
    }

    public void addTrashDirectory(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        // "/media/usb" and "/media/usb/" both give "/media/usb/.Trash/", so the set keeps only one
        // of them.
        String trash = path.endsWith("/") ? path + ".Trash/" : path + "/.Trash/";
        // Copied before adding, so the set the preferences returned is not changed in place.
        Set<String> dirs = new HashSet<>(ProfilePreferences.getInstanceFor(context).getStringSet2("trash_dirs", new HashSet<>()));
        dirs.add(trash);
        ProfilePreferences.getInstanceFor(context).putStringSet("trash_dirs", dirs);
    }

    // ---- Picons ----

    private final HashMap<String, Bitmap> piconBitmaps = new HashMap<>();

    /** The channel's logo from the picon table, for the dark or the light theme. */
    public Bitmap getPiconBitmap(String serviceRef, boolean darkMode, boolean refresh) {
        if (serviceRef == null) {
            return null;
        }
        // The dark variant is stored under its own key, so both can be cached at once.
        String key = serviceRef + (darkMode ? "_dark" : "");
        // containsKey, not a null check, so cached misses count as hits.
        if (!refresh && piconBitmaps.containsKey(key)) {
            return piconBitmaps.get(key);
        }
        Bitmap bitmap = database.loadPicon(serviceRef, darkMode);
        piconBitmaps.put(key, bitmap);
        return bitmap;
    }

    public Bitmap getPicon(String serviceRef, boolean darkMode) {
        return getPiconBitmap(serviceRef, darkMode, false);
    }

    /**
     * The picon file of that name (from the picon server's file list) fetched from the picon server the settings
     * name (picon_server_url), or null. The server keeps no dark variants.
     */
    public static Bitmap loadPicon(String fileName, boolean darkMode) {
        String server = ProfilePreferences.getInstance().getString2("picon_server_url", "");
        if (fileName == null || darkMode || server.length() == 0) {
            return null;
        }
        // The file name is resolved relative to the server address, so it replaces the last path
        // segment unless that address ends with a slash.
        try (InputStream stream = new java.net.URL(new java.net.URL(server), fileName).openStream()) {
            return android.graphics.BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
            logException("Picon " + fileName, e);
            return null;
        }
    }

    public boolean hasPicon(String serviceRef) {
        // Asks for the light variant, loading and caching it as a side effect.
        return getPiconBitmap(serviceRef, false, false) != null;
    }

    public void clearCaches() {
        piconBitmaps.clear();
        colorCache.clear();
        // The helper's own picon cache is cleared too, so the next lookup reads the database.
        database.piconCache.clear();
    }

    public void deletePicons() {
        // Removes every row of the picons table, then empties the caches so no stale bitmaps
        // remain.
        database.getDatabase().delete("picons", null, null);
        clearCaches();
    }

    public boolean isWidePicon() {
        return ProfilePreferences.getInstanceFor(context).getBoolean2("wide_picons", false);
    }

    // ---- Threads ----

    /** 0: the shared pool, 1: the serial queue. */
    public ExecutorService getThreadPool(int kind) {
        // Any kind other than 1 gives the shared pool.
        return pools[kind == 1 ? 1 : 0];
    }

    // ---- Theme and screen ----

    public int getColor2(int attr) {
        Integer cached = colorCache.get(attr);
        if (cached == null) {
            // Resolved against the activity in front, or the application context, at the first
            // lookup; gray when the attribute has no colour.
            Context themed = getContext(false);
            TypedArray values = themed.getTheme().obtainStyledAttributes(new int[]{attr});
            cached = values.getColor(0, Color.GRAY);
            values.recycle();
            colorCache.put(attr, cached);
        }
        return cached;
    }

    /** The resource a theme attribute points to, e.g. an icon. */
    public int getAttrResource(int attr) {
        TypedArray values = getContext(false).getTheme().obtainStyledAttributes(new int[]{attr});
        // 0 when the attribute points to no resource.
        int resourceId = values.getResourceId(0, 0);
        values.recycle();
        return resourceId;
    }

    public Drawable getDrawableFromAttr(int attr) {
        Context themed = getContext(false);
        TypedArray values = themed.getTheme().obtainStyledAttributes(new int[]{attr});
        Drawable drawable = values.getDrawable(0);
        values.recycle();
        return drawable;
    }

    public int getDialogTheme() {
        return isNotLightMode() ? R.style.Theme_ZenroTec_Leanback_AlertDialog : R.style.Theme_ZenroTec_Leanback_AlertDialog_Light;
    }

    /** The theme chosen in the settings, by its key. */
    public String getThemeId(Context context) {
        return ProfilePreferences.getInstanceFor(context).getString2("theme_tv", "dark");
    }

    public boolean isNotLightMode() {
        // Any theme key starting with "light" is light; the default "dark" is not.
        return !getThemeId(context).startsWith("light");
    }

    public void resetThemeColor() {
        colorCache.clear();
        currentKey = getThemeId(context);
    }

    public void clearColorAndTimerCaches() {
        colorCache.clear();
        pendingTimers.clear();
    }

    public void hideSystemUi(Activity activity) {
        // Sticky immersive mode: swiping shows the bars briefly, and they hide again by
        // themselves.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static void makeDialogTransparent(Dialog dialog) {
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** A toast with the app's colour behind its text. */
    public void showStyledToast(Context context, int length, int colorRes, String message) {
        Toast toast = Toast.makeText(context, message, length);
        View view = toast.getView();
        // getView can return null, as it does for text toasts on newer Android; the toast is then
        // shown without the colours.
        if (view != null) {
            view.setBackgroundColor(context.getResources().getColor(colorRes, context.getTheme()));
            TextView text = view.findViewById(android.R.id.message);
            if (text != null) {
                text.setTextColor(Color.WHITE);
            }
        }
        toast.show();
    }

    /** A failure the user must acknowledge opens a dialog; otherwise it is a toast. */
    public void showError(Activity activity, String title, String message, boolean dialog) {
        if (dialog) {
            new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
        } else {
            Toast.makeText(activity, title + ": " + message, Toast.LENGTH_LONG).show();
        }
    }

    /** Asks whether to restart the app now for a change to take effect. */
    public static void showRestartDialog(final Activity activity) {
        new AlertDialog.Builder(activity).setTitle(R.string.restart_title).setMessage(R.string.restart_msg)
                .setPositiveButton(R.string.yes, (dialog, which) -> restartToActivity(activity, activity.getClass()))
                .setNegativeButton(R.string.no, null).show();
    }

    /** Finishes the activity and starts the given one as a new task. */
    public static void restartToActivity(Activity activity, Class<?> target) {
        Intent intent = new Intent(activity, target);
        // Clears the back stack, so the started activity is the only one left in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static int dpToPx(int dp) {
        Context context = instance != null ? instance.context : null;
        // Density 1 before the controller exists; 16 dp at density 2.75 gives 44 px after
        // rounding.
        float density = context == null ? 1f : context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    private DisplayMetrics metrics(Context context) {
        // Falls back to the application context when no activity is given or in front.
        return (context != null ? context : this.context).getResources().getDisplayMetrics();
    }

    public int getWindowWidth() {
        return metrics(getActivity()).widthPixels;
    }

    public int getWindowHeight() {
        return metrics(getActivity()).heightPixels;
    }

    public int getDisplayWidth(boolean landscape, Activity activity) {
        DisplayMetrics m = metrics(activity);
        // Landscape means the longer side: a 1080 by 1920 screen gives 1920 for landscape and 1080
        // for portrait.
        return landscape ? Math.max(m.widthPixels, m.heightPixels) : Math.min(m.widthPixels, m.heightPixels);
    }

    public int getDisplayHeight(boolean landscape, Activity activity) {
        DisplayMetrics m = metrics(activity);
        return landscape ? Math.min(m.widthPixels, m.heightPixels) : Math.max(m.widthPixels, m.heightPixels);
    }

    /** The height left for content below the status bar. */
    public int getContentHeight() {
        Activity activity = getActivity();
        if (activity != null) {
            View content = activity.findViewById(android.R.id.content);
            // Before layout the content height is 0, and the window height is used instead.
            if (content != null && content.getHeight() > 0) {
                return content.getHeight();
            }
        }
        return getWindowHeight();
    }

    public static double getScreenSizeInch(Context context) {
        DisplayMetrics m = (context != null ? context : instance.context).getResources().getDisplayMetrics();
        // The diagonal in inches from pixels and dots per inch per axis: 1920 px at 320 dpi is 6
        // in, 1080 px at 240 dpi is 4.5 in, giving 7.5 in.
        double x = m.widthPixels / (double) m.xdpi;
        double y = m.heightPixels / (double) m.ydpi;
        return Math.sqrt(x * x + y * y);
    }

    public static boolean isSmallScreen() {
        // True only for small or normal layouts, a uiMode not equal as a whole to the television
        // type, and isTv false.
        return instance != null && (instance.context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL
                && instance.context.getResources().getConfiguration().uiMode != Configuration.UI_MODE_TYPE_TELEVISION
                && !isTv;
    }

    public boolean isTvMode() {
        return isTv;
    }

    /** The context with the language chosen in the settings ("language_id"), when it is not the device's. */
    public static Context applyLanguage(Context context) {
        String language = ProfilePreferences.getInstanceFor(context).getString2("language_id", "");
        // An empty setting or "0" keeps the device language.
        if (language.length() == 0 || "0".equals(language)) {
            return context;
        }
        Locale locale = new Locale(language);
        // Also changes the process default locale, which formatting calls without an explicit
        // locale then use.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /** The context with the font scale of the "fontScale" setting. */
    public static Context applyLargeFont(Context context) {
        if (fontScaleSetting == null) {
            fontScaleSetting = ProfilePreferences.getInstanceFor(context).getString2("fontScale", "1.0");
        }
        try {
            float scale = Float.parseFloat(fontScaleSetting);
            // 1.0 returns the context untouched; a value that does not parse does too.
            return scale == 1.0f ? context : adjustFontSize(context, scale);
        } catch (NumberFormatException e) {
            return context;
        }
    }

    public static Context adjustFontSize(Context context, float scale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.fontScale = scale;
        return context.createConfigurationContext(configuration);
    }

    public static boolean hasCustomFontScale(Context context) {
        String scale = ProfilePreferences.getInstanceFor(context != null ? context : instance.context).getString2("fontScale", "1.0");
        // Reads the setting on every call, unlike applyLargeFont; both "1.0" and "1" mean no
        // change.
        return !"1.0".equals(scale) && !"1".equals(scale);
    }

    // ---- Time ----

    /** The time zone of the receiver ("timezone" setting), or the device's. */
    public static TimeZone loadTimeZone() {
        String id = instance == null ? "" : ProfilePreferences.getInstanceFor(instance.context).getString2("timezone", "");
        // An empty setting uses the device zone; TimeZone.getTimeZone gives GMT for an id it does
        // not know.
        return id.length() == 0 ? TimeZone.getDefault() : TimeZone.getTimeZone(id);
    }

    /** Milliseconds the receiver's zone is ahead of the device's now. */
    public static int getTimeZoneDelta() {
        long now = System.currentTimeMillis();
        // Offsets at this moment, daylight saving included: a receiver at UTC+1 and a device at
        // UTC give 3600000.
        return loadTimeZone().getOffset(now) - TimeZone.getDefault().getOffset(now);
    }

    /** The receiver's clock: the device's, corrected by the offset measured at the last connection. */
    public static Date getServerTime() {
        // The offset is stored in the settings; 0 without a controller, giving the device clock.
        long offset = instance == null ? 0L : ProfilePreferences.getInstanceFor(instance.context).getLong2("server_time_offset", 0L);
        return new Date(System.currentTimeMillis() + offset);
    }

    public void syncTimezone() {
        // Resets the process default to the system zone, dropping any zone set as default earlier.
        TimeZone.setDefault(null);
        TimeZone zone = loadTimeZone();
        if (!zone.getID().equals(TimeZone.getDefault().getID())) {
            log("Time zone of the receiver: " + zone.getID(), false, false, false);
        }
    }

    // ---- Text ----

    /** The title without the series marks and brackets receivers add, for searches and grouping. */
    public static String cleanTitle(String title) {
        if (title == null) {
            return "";
        }
        // "News (Repeat) [HD] - Part 2*" loses both bracket groups, is cut at " - " and has the
        // star removed, giving "News".
        String cleaned = title.replaceAll("\\([^)]*\\)", "").replaceAll("\\[[^]]*\\]", "");
        int colon = cleaned.indexOf(" - ");
        // A title starting with " - " (index 0) is not cut.
        if (colon > 0) {
            cleaned = cleaned.substring(0, colon);
        }
        return cleaned.replace("*", "").trim();
    }

    public static String stripControlChars(String text) {
        return EpgEvent2.normalizeText(text);
    }

    /** A channel name for comparing: lower case, without blanks and, on request, without an HD/SD suffix. */
    public static String normalizeName(String name, boolean keepSpaces, boolean dropQuality) {
        if (name == null) {
            return "";
        }
        String n = name.toLowerCase(Locale.ROOT).trim();
        if (dropQuality) {
            // Only a final quality word after blanks is removed: "channel one hd" becomes "channel
            // one".
            n = n.replaceAll("\\s+(hd|uhd|sd|4k)$", "");
        }
        // Everything but letters, digits, umlauts, ß and + is removed, blanks included.
        return keepSpaces ? n : n.replaceAll("[^a-z0-9äöüß+]", "");
    }

    /** The first text, and the second behind it when there is room, cut at max characters. */
    public static String joinTruncated(String first, String second, int max) {
        String text = first == null ? "" : first;
        // A second text equal to the first is not repeated.
        if (second != null && second.length() > 0 && !second.equals(first)) {
            text = text.length() > 0 ? text + "\n" + second : second;
        }
        // The cut counts the line break: "Film" and "Part 2" with max 8 give "Film\nPar…".
        return text.length() > max ? text.substring(0, max) + "…" : text;
    }

    public static String joinWithSlash(List<String> names) {
        return android.text.TextUtils.join("/", names);
    }

    /** The receiver's error text in the app's words where one is known. */
    public static String localizeError(Context context, String error) {
        if (error == null || error.length() == 0) {
            return context.getString(R.string.error_unknown);
        }
        // Connection errors map to one message; a text starting with 401 to another; anything else
        // is returned as the receiver gave it.
        if (error.contains("ECONNREFUSED") || error.contains("UNKNOWNHOST") || error.contains("EHOSTUNREACH")) {
            return context.getString(R.string.error_not_reachable);
        }
        if (error.startsWith("401")) {
            return context.getString(R.string.error_unauthorized);
        }
        return error;
    }

    public ArrayList<String> readLines(InputStream inputStream) throws IOException {
        ArrayList<String> lines = new ArrayList<>();
        // Read as UTF-8; the reader is not closed here, so the caller owns and closes the stream.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            lines.add(line);
        }
        return lines;
    }

    // ---- Device ----

    public boolean isPackageInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String getInstallerPackage() {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // "" rather than null when the system knows no installer.
        return installer == null ? "" : installer;
    }

    public static boolean isEchoShowDevice() {
        return Build.MODEL != null && Build.MODEL.startsWith("AEO");
    }

    public static boolean isRestrictedDevice() {
        return false;
    }

    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements(); ) {
                NetworkInterface ni = e.nextElement();
                for (Enumeration<InetAddress> a = ni.getInetAddresses(); a.hasMoreElements(); ) {
                    InetAddress address = a.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            logException("Local address", e);
        }
        return "127.0.0.1";
    }

    /** The port of the app's own web server ("webservice_port"). */
    public static int getWebServerPort(Context context) {
        try {
            // Stored as text; a value that is not a number gives 8089.
            return Integer.parseInt(ProfilePreferences.getInstanceFor(context).getString2("webservice_port", "8089"));
        } catch (NumberFormatException e) {
            return 8089;
        }
    }

    /** A text file of res/raw (licences, changelog, data policy, web forms) as one string. */
    public String readLicenseText(Context context, int rawId) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            // Lines are joined with "\n", so a final line break in the resource is lost; a read
            // error gives "".
            return String.join("\n", readLines(in));
        } catch (IOException e) {
            logException("Raw resource", e);
            return "";
        }
    }

    /** A shown progress dialog with the message, in the dialog theme. */
    public ProgressDialog createProgressDialog(Activity activity, int messageRes) {
        return createProgressDialog(messageRes, getDialogTheme(), activity);
    }

    public ProgressDialog createProgressDialog(int messageRes, int theme, Activity activity) {
        // Shown at once and not cancelable, so the caller must dismiss it.
        ProgressDialog dialog = new ProgressDialog(activity, theme);
        dialog.setMessage(activity.getString(messageRes));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /** A message dialog with an OK button. */
    public void showMessageDialog(int titleRes, int messageRes, int theme, Activity activity) {
        new android.app.AlertDialog.Builder(activity, theme).setTitle(titleRes).setMessage(messageRes).setPositiveButton(R.string.ok, null).show();
    }

    public static String getBackupFileName() {
        return "dvbtvplayer.bkp";
    }

    public String getBackupDirectory(Context context) {
        // Always the public Downloads folder, with a trailing slash added.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return dir.getAbsolutePath() + "/";
    }

    public String getDownloadPath() {
        return getBackupDirectory(context);
    }

    public String getDownloadPath(Context context) {
        return getBackupDirectory(context);
    }

    // ---- Permissions, services and alarms ----

    public static boolean checkStoragePermission(Activity activity) {
        // From Android 10 on this is true without asking, since writing there no longer needs the
        // permission.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Activity activity) {
        return checkStoragePermission(activity);
    }

    /** True when the permission is there; otherwise asks for it with the request code and returns false. */
    public boolean requestStoragePermission(Activity activity, int requestCode) {
        if (checkStoragePermission(activity)) {
            return true;
        }
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        return false;
    }

    /** On Android 12 and later, asks the user to allow exact alarms when they are not allowed yet. */
    public static void requestExactAlarmPermission(Activity activity, boolean always) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // Nothing is shown where exact alarms are already allowed; otherwise always forces the
            // dialog, else the use_exact_alarms setting (default on) decides.
            if (!am.canScheduleExactAlarms()) {
                if (always || ProfilePreferences.getInstanceFor(activity).getBoolean2("use_exact_alarms", true)) {
                    new AlertDialog.Builder(activity, getInstanceWithContext(activity).getDialogTheme())
                            .setTitle(R.string.exact_alarm_title).setMessage(R.string.exact_alarm_msg)
                            .setPositiveButton(R.string.ok, new ExactAlarmDialogListener(activity, 0))
                            .setNegativeButton(R.string.no, new ExactAlarmDialogListener(activity, 1)).show();
                }
            }
        }
    }

    /** An alarm that wakes the device at the date, exact where the system allows it. */
    public static void scheduleAlarm(AlarmManager am, Date date, PendingIntent intent) {
        // Without the exact alarm permission on Android 12 and later, setExactAndAllowWhileIdle
        // throws SecurityException, so an inexact alarm is set instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, date.getTime(), intent);
        } else {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, date.getTime(), intent);
        }
    }

    public void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists does not change its importance, so calling
            // this on every start is harmless to user changes.
            nm.createNotificationChannel(new NotificationChannel("default", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            nm.createNotificationChannel(new NotificationChannel("timer", context.getString(R.string.timer), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public void startServiceSafely(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8 on the service is started as a foreground service and must call
                // startForeground soon after; a failed start is logged, not thrown.
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            logException("Could not start service", e);
        }
    }

    public void acquireWakeLocks(Context context, boolean cpu, boolean wifi) {
        // Each lock is taken only when not held yet; the CPU lock ends by itself after one hour.
        if (cpu && wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + ":update");
            wakeLock.acquire(60 * 60 * 1000L);
        }
        if (wifi && wifiLock == null) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG + ":update");
                wifiLock.acquire();
            }
        }
    }

    public void releaseWakeLocks() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // The fields are cleared even when the locks were no longer held, so the next acquire
        // makes new ones.
        wakeLock = null;
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        wifiLock = null;
    }

    public void acquireRecordingWakeLock(Context context) {
        if (recordingLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            recordingLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + ":recording");
            // Ends by itself after twelve hours; the Wi-Fi lock is taken as well.
            recordingLock.acquire(12 * 60 * 60 * 1000L);
        }
        acquireWakeLocks(context, false, true);
    }

    public void releaseRecordingLocks() {
        if (recordingLock != null && recordingLock.isHeld()) {
            recordingLock.release();
        }
        recordingLock = null;
        // Also releases the update locks, including the Wi-Fi lock taken for the recording.
        releaseWakeLocks();
    }

    // ---- Edition and backend ----

    /** Paid: the licence check and the purchase both come from TimerHelper, which keeps them. */
    public static boolean isPremiumMode() {
        return app.ui.TimerHelper.isLicensed();
    }

    public static boolean isGlobalPremium() {
        return isPremiumMode();
    }

    public boolean isIptvBackend() {
        return isIptvBackend;
    }

    public boolean isTvhBackend() {
        return isTvhBackend;
    }

    /** Set when the receiver names itself "DEMO". */
    public Boolean demo = Boolean.FALSE;

    public boolean isDemoMode() {
        return Boolean.TRUE.equals(demo);
    }

    // The receiver answers every web interface request; a limited one only some, one that is only pinged none.
    public static boolean pingOnlyMode = false;
    public static boolean limitedApiMode = false;
    // On a 401, try the request again with digest authentication.
    public static boolean useDigestAuth = false;
    public static boolean allowDigestAuth = true;

    /** Bouquets and channels come from the router's M3U lists (the cable tuner build), not a receiver. */
    public boolean isM3uMode() {
        return legacyVersion3;
    }

    public boolean isLiteVersion() {
        return false;
    }

    public boolean useLargePicons() {
        return shouldUseHdIcon();
    }

    /** The VLC engine is the chosen player. */
    public boolean useVlc() {
        return "VLC".equals(ProfilePreferences.getInstanceFor(context).getString2("global_player", "EXO"));
    }

    public Bouquet getBouquetByRef(String serviceRef, boolean fallback) {
        List<Bouquet> bouquets = getBouquets();
        for (Bouquet bouquet : bouquets) {
            // Matches the bouquet's own reference, not the channels in it; with fallback, the
            // first bouquet when none matches.
            if (serviceRef != null && serviceRef.equals(bouquet.serviceRef)) {
                return bouquet;
            }
        }
        return fallback && !bouquets.isEmpty() ? bouquets.get(0) : null;
    }

    public boolean getReady() {
        return appReady;
    }

    public boolean isLegacyBuild() {
        return false;
    }

    public boolean isLegacyVersion() {
        return false;
    }

    public boolean isLegacyVersion2() {
        return false;
    }

    public boolean isLegacyVersion3() {
        return legacyVersion3;
    }

    public static boolean isXtreamSupported() {
        return xtreamAllowed;
    }

    // ---- Settings screens ----

    /** Makes the preference's dialog transparent when it opens. */
    public static void preparePreference(Preference preference) {
        // Replaces any click listener the preference had.
        preference.setOnPreferenceClickListener(new PreferenceDialogClickListener());
    }

    /** The audio delay choices from -1000 to 1000 ms in steps of 25, as values. */
    public ArrayList<Integer> buildOffsetList() {
        ArrayList<Integer> values = new ArrayList<>();
        // 81 values; index 40 is 0 ms.
        for (int ms = -1000; ms <= 1000; ms += 25) {
            values.add(ms);
        }
        return values;
    }

    /** The same choices as buildOffsetList, as the texts the list shows. */
    public ArrayList<String> buildOffsetListMs() {
        ArrayList<String> labels = new ArrayList<>();
        // Same order as buildOffsetList, so the index of a label is the index of its value.
        for (Integer value : buildOffsetList()) {
            labels.add(value + " ms");
        }
        return labels;
    }

    public void applyCheckBoxStyle(CheckBox checkBox) {
        // Uses the cached brand colour from getColor2.
        checkBox.setButtonTintList(android.content.res.ColorStateList.valueOf(getColor2(R.attr.defaultBrandColor)));
    }

    public int resolveColor(Context context, int attr) {
        // Uncached and resolved against the given context's theme, with black when the attribute
        // has no colour.
        TypedArray values = context.getTheme().obtainStyledAttributes(new int[]{attr});
        int color = values.getColor(0, Color.BLACK);
        values.recycle();
        return color;
    }

    public void applyWindowColors(Activity activity, int statusBarColor) {
        activity.getWindow().setStatusBarColor(statusBarColor);
        activity.getWindow().setNavigationBarColor(statusBarColor);
    }

    /** Turns on the debug log and writes it to the log file, as the web server's /debug asks. */
    public void applyDebugMode(Activity activity) {
        debugEnabled = true;
        // Without an activity only debugEnabled is set, and nothing is stored.
        if (activity != null) {
            setFileLogging(activity, true);
        }
    }

    public void showHelpTip(Activity activity) {
        if (activity == null || ProfilePreferences.getInstanceFor(activity).getBoolean2("help_tip_shown", false)) {
            return;
        }
        // Marked as shown before the dialog opens, so the tip appears once even if the dialog is
        // dismissed at once.
        ProfilePreferences.getInstanceFor(activity).putBoolean("help_tip_shown", true);
        new AlertDialog.Builder(activity, getDialogTheme()).setTitle(R.string.help_title).setMessage(R.string.help_didyouknow)
                .setPositiveButton(R.string.ok, null).show();
    }

    public boolean isStandardMode() {
        return !isCompactLayout();
    }

    public boolean isCompactLayout() {
        return ProfilePreferences.getInstanceFor(context).getBoolean2("compact_layout", false);
    }

    public boolean isShowDescriptionDefault() {
        return !isSmallScreen();
    }

    public static boolean isSimpleUi() {
        return false;
    }

    public boolean shouldUseHdIcon() {
        // hdIconMode starts true, so the setting matters only once that flag is turned off.
        return hdIconMode || ProfilePreferences.getInstanceFor(context).getBoolean2("alwaysHDIcon", false);
    }

    public static int getCurrentProfileId() {
        // 0 before the controller exists.
        return instance == null ? 0 : ProfilePreferences.getInstanceFor(instance.context).getActiveProfile();
    }

    // ---- Dates for lists ----

    /**
     * The day of the date in words: "Today", "Tomorrow", "Yesterday" or the weekday with its date. The first
     * option asks for the weekday even on nearby days.
     */
    public String formatDate(Date date, boolean... options) {
        if (date == null) {
            return "";
        }
        boolean weekdayAlways = options.length > 0 && options[0];
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        // Whole days between the two midnights, rounded so that a 23- or 25-hour day at a daylight
        // saving change still counts as one.
        int days = (int) Math.round((startOfDay(day) - startOfDay(today)) / 86400000.0);
        if (!weekdayAlways) {
            if (days == 0) {
                return context.getString(R.string.today);
            } else if (days == 1) {
                return context.getString(R.string.tomorrow);
            } else if (days == -1) {
                return context.getString(R.string.yesterday);
            }
        }
        // Weekday and date in the device locale, for days further off or when weekdayAlways is
        // set.
        return new SimpleDateFormat("EE dd.MM.", Locale.getDefault()).format(date);
    }

    private static long startOfDay(Calendar calendar) {
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * The points in time the EPG lists offer: now, then the prime time ("prime_time", 20:15 by default) of
     * today and of the following days. kind 2 starts with now followed by prime time today and tomorrow.
     */
    public List<OverviewEntry> getOverviewEntries(int kind, boolean primeOnly, boolean allDays, boolean withNow) {
        ArrayList<OverviewEntry> entries = new ArrayList<>();
        Date now = new Date();
        // Now always comes first.
        entries.add(new OverviewEntry(context.getString(R.string.now), now));
        // Minutes since midnight: the default 1215 gives hour 20 and minute 15.
        long primeMinutes = ProfilePreferences.getInstanceFor(context).getLong2("prime_time", 20 * 60 + 15);
        int days = allDays ? 7 : 3;
        for (int d = 0; d < days; d++) {
            Calendar c = Calendar.getInstance();
            // Today's prime time is listed even when it has passed; there are 3 days, or 7 with
            // allDays.
            c.add(Calendar.DAY_OF_YEAR, d);
            c.set(Calendar.HOUR_OF_DAY, (int) (primeMinutes / 60));
            c.set(Calendar.MINUTE, (int) (primeMinutes % 60));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            entries.add(new OverviewEntry(formatDate(c.getTime()) + " " + DatabaseHelper.getDateFormat().format(c.getTime()), c.getTime()));
        }
        return entries;
    }

    // ---- Genres (the level-1 content types of DVB EIT) ----

    private static final String[] GENRES = {"", "Movie", "News", "Show", "Sports", "Children", "Music", "Arts",
            "Social", "Education", "Leisure", "Special"};

    /** The genre number for the receiver's genre text, or null. */
    public Integer lookupGenreId(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        String t = text.trim().toLowerCase(Locale.ROOT);
        // A case-insensitive prefix test in table order: "Movie/Drama" gives 1; index 0 is
        // skipped, so an empty table entry never matches.
        for (int i = 1; i < GENRES.length; i++) {
            if (t.startsWith(GENRES[i].toLowerCase(Locale.ROOT))) {
                return i;
            }
        }
        return null;
    }

    public String getGenreName(Context context, Integer genreId, boolean shortName) {
        // Numbers outside the table, and null, give "".
        return genreId == null || genreId < 1 || genreId >= GENRES.length ? "" : GENRES[genreId];
    }

    // ---- Recording folders as a tree ----

    /**
     * The receiver's recording locations as a tree of LocationEntry by their paths, and the flat list of all
     * paths in the tree's order.
     */
    public Object[] buildLocationTree(boolean sort) {
        int profile = ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther();
        ArrayList<String> paths = new ArrayList<>(database.loadLocations(profile, false).locations);
        List<String> enabled = getLocations(null, true, true).locations;
        if (sort) {
            // Sorting puts every path after the paths that are its prefixes, so a parent's node
            // already exists when its children are placed.
            Collections.sort(paths);
        }
        ArrayList<LocationEntry> roots = new ArrayList<>();
        for (String path : paths) {
            LocationEntry entry = new LocationEntry(path);
            entry.selected = enabled.contains(path);
            // Trash folders are flagged by their path.
            entry.supportFolder = path.contains("/.Trash") || path.contains("/trashcan");
            LocationEntry parent = null;
            for (String candidate : paths) {
                // The parent is the longest other path that this path starts with, looked up among
                // the nodes built so far.
                if (!candidate.equals(path) && path.startsWith(candidate)
                        && (parent == null || candidate.length() > parent.path.length())) {
                    parent = app.locations.LocationTree.findNode(candidate, roots);
                }
            }
            if (parent != null) {
                parent.children.add(entry);
            } else {
                roots.add(entry);
            }
        }
        ArrayList<String> entries = new ArrayList<>();
        collectPaths(roots, entries);
        // The default folder, in the form LocationList.formatPath gives, gets id 0; the rest are
        // numbered from 1 in tree order, so with [/hdd/movie/, /hdd/movie/a/, /media/usb/] and the
        // first as default the ids are 0, 1, 2.
        String defaultPath = LocationList.formatPath(getMovieDir(true), true);
        int next = 1;
        for (String path : entries) {
            app.locations.LocationTree.findNode(path, roots).id = path.equals(defaultPath) ? 0 : next++;
        }
        // Callers cast the parts back: the root list first, then the path list.
        return new Object[]{roots, entries};
    }

    private static void collectPaths(List<LocationEntry> nodes, List<String> out) {
        for (LocationEntry node : nodes) {
            out.add(node.path);
            collectPaths(node.children, out);
        }
    }

    // ---- Playback and streaming to the device ----

    /** Plays the channel in the app's player, with the event on now. */
    public void startPlayback(Service2 service, Activity activity) {
        Activity host = activity != null ? activity : getActivity();
        // Without a channel or any activity nothing happens.
        if (service == null || host == null) {
            return;
        }
        EpgEvent2 event = database.getNowPlayingEvent(service.getServiceRef(), service.path, null, false);
        if (event == null) {
            // With no event on now, a blank event carries the channel to the player.
            event = new EpgEvent2();
            event.setTitle("");
        }
        event.setServiceRef(service.getServiceRef());
        event.setPath(service.path);
        Bouquet bouquet = findBouquetOfChannel(service);
        de.zenrotec.dreamepg.TVVideoActivity.startPlayer(host, event, bouquet == null ? null : bouquet.title, null);
    }

    /** Counts the receiver's free tuners, then streams the channel (StreamCheckTask calls startStream). */
    public void startStreamCheck(Service2 service, Activity activity, boolean forceTranscode, EpgEvent2 event) {
        if (streamCheckTask != null) {
            // Cancels with interruption; the new check replaces the old one as the only one.
            streamCheckTask.cancel(true);
        }
        StreamCheckTask task = new StreamCheckTask(this, activity != null ? activity : getActivity(), this, service, forceTranscode, event);
        streamCheckTask = task;
        task.executeOnExecutor(getThreadPool(0));
    }

    /**
     * Streams the channel from the receiver. With a free tuner it streams at once; with none (or with always
     * zap set) the receiver has to change to the channel first: always zap does that without asking, else the
     * user chooses between zap and stream, stream only and always zap.
     */
    public void startStream(Activity activity, int tunerCount, Service2 service, boolean transcoding, boolean alwaysZap,
                            boolean forceTranscode, String channelName, EpgEvent2 event) {
        // The channel's path names it in the dialog; the given channel name when it has none.
        String label = service.path != null ? service.path : channelName;
        if (alwaysZap) {
            // Runs the zap listener directly, as if its button had been pressed, with no dialog.
            new ZapStreamDialogListener(this, activity, label, service, true, false, 0).onClick(null, 0);
        } else if (tunerCount < 1) {
            new AlertDialog.Builder(activity, getDialogTheme()).setTitle(R.string.stream_zap_title).setMessage(R.string.stream_zap_msg)
                    .setPositiveButton(R.string.stream_zap, new ZapStreamDialogListener(this, activity, label, service, true, false, 0))
                    .setNeutralButton(R.string.stream_always_zap, new ZapStreamDialogListener(this, activity, label, service, true, false, 2))
                    .setNegativeButton(R.string.stream_only, new ZapStreamDialogListener(this, activity, label, service, false, false, 1))
                    .show();
        } else {
            // A free tuner streams at once, transcoded when asked for or when transcoding is on.
            playChannel(activity, 0, service, forceTranscode || transcoding, true, transcoding, channelName, event);
        }
    }

    /** Queues the stream of the channel (transcoded when asked); the player starts when the receiver answers. */
    public void playChannel(Activity activity, int eventId, Service2 service, boolean transcode, boolean streamOnly,
                            boolean transcodeEnabled, String channelName, EpgEvent2 event) {
        // Queued on the activity's task manager; the task is told not to stream only when
        // streamOnly is false.
        app.task.NowPlayingToastTask task = new app.task.NowPlayingToastTask("Stream " + service.path, service, !streamOnly, true, event, activity);
        task.transcode = transcode;
        app.task.TaskManager.getInstanceForActivity(activity).addTask(task);
    }

    /** The channel's stream on the receiver. */
    public String getStreamUrl(String serviceRef) {
        return DreamEpgConnection.getInstance().getStreamUrl(DreamEpgConnection.getAuthPrefix(context, false, false), serviceRef, null, false, false);
    }

    /** The reference of an IPTV channel carries its stream URL (4097:...:http%3a//...); the caller extracts it. */
    public String getCustomStreamUrl(String serviceRef) {
        return serviceRef;
    }

    public ArrayList<Service2> getChannels(Bouquet bouquet) {
        return getServicesOfBouquet(bouquet);
    }

    // ---- Alarms ----

    /** Sets the alarms of the timers again (after a boot, a time change or a timer notification). */
    public void rescheduleAlarms(Integer timerId) {
        // Checks all timers, not only the given one.
        app.ui.TimerHelper.checkMissingTimers(context, false);
    }

    /** Removes the timer's notification when the recording ends. */
    public void scheduleCancelAlarm(int notificationId, Date end) {
        Intent intent = new Intent(context, de.zenrotec.dreamepg.NotificationAlarmReceiver.class);
        intent.putExtra("timerid", String.valueOf(notificationId));
        intent.putExtra("action", "CANCEL");
        // The notification id is the request code, so each timer has its own alarm, and scheduling
        // the same id again replaces it with fresh extras; Android 12 and later require the
        // immutable flag.
        PendingIntent pi = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        scheduleAlarm((AlarmManager) context.getSystemService(Context.ALARM_SERVICE), end, pi);
    }

    /** Once a day, asks the version server whether a newer version exists. */
    public void checkForUpdates(Context context, boolean background) {
        String today = new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date());
        // The date is stored before the check is queued, so a failed check is not repeated that
        // day.
        if (!today.equals(ProfilePreferences.getInstanceFor(context).getString2("versionCheck", ""))) {
            ProfilePreferences.getInstanceFor(context).putString("versionCheck", today);
            app.task.TaskManager.getInstanceForContext(context).addTask(new app.task.VersionTask());
        }
    }

    // ---- Network devices ----

    /** The text of the first element with the tag in an XML document, or "". */
    public String getDeviceNameFromXmlContent(String xml, String tag) {
        if (xml == null) {
            return "";
        }
        int start = xml.indexOf("<" + tag + ">");
        int end = xml.indexOf("</" + tag + ">");
        // Only the first element counts, and only when written exactly as <tag>; for
        // "<name>Box</name>" and tag "name" the text starts after the 6 characters of "<name>",
        // giving "Box".
        return start < 0 || end < start ? "" : xml.substring(start + tag.length() + 2, end).trim();
    }

    /** The LOCATION header of an SSDP answer. */
    public String getLocationUrl(java.net.DatagramPacket packet) {
        String answer = new String(packet.getData(), 0, packet.getLength());
        for (String line : answer.split("\r?\n")) {
            // The header name is matched without regard to case; the value is trimmed.
            if (line.toUpperCase(Locale.ROOT).startsWith("LOCATION:")) {
                return line.substring("LOCATION:".length()).trim();
            }
        }
        return null;
    }

    /** The MAC address of a device on the local network, from the ARP table, or "". */
    public static String getMacAddress(String ip) {
        try (BufferedReader reader = new BufferedReader(new java.io.FileReader("/proc/net/arp"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                // The ARP table's columns are address, hardware type, flags and hardware address;
                // only a well-formed sixth-part address is returned.
                if (parts.length >= 4 && parts[0].equals(ip) && parts[3].matches("..:..:..:..:..:..")) {
                    return parts[3];
                }
            }
        } catch (IOException e) {
            log("No ARP table: " + e.getMessage(), false, false, false);
        }
        return "";
    }

    /** The ids that identify this device: the MAC addresses of its network interfaces. */
    public static List<String> getDeviceIds(Context context) {
        ArrayList<String> ids = new ArrayList<>();
        try {
            // Interfaces without a six-byte hardware address are skipped.
            for (Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces(); e != null && e.hasMoreElements(); ) {
                byte[] mac = e.nextElement().getHardwareAddress();
                if (mac != null && mac.length == 6) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // Each byte as two upper-case hex digits with a colon; the last colon is
                        // cut off below.
                        sb.append(String.format("%02X:", b));
                    }
                    ids.add(sb.substring(0, sb.length() - 1));
                }
            }
        } catch (Exception e) {
            logException("Device ids", e);
        }
        return ids;
    }

    // ---- Picons from the guide server ----

    /** The picon file names the picon server offers; none while no "picon_server_url" is set. */
    public List<String> loadInternetFileList() {
        ArrayList<String> names = new ArrayList<>();
        String server = ProfilePreferences.getInstance().getString2("picon_server_url", "");
        if (server.length() == 0) {
            return names;
        }
        try {
            java.net.URL url = new java.net.URL(server);
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) url.openConnection();
            // Only the connect timeout is set; each href ending in .png is returned as written.
            connection.setConnectTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"([^\"]+\\.png)\"").matcher(new String(in.readAllBytes(), "UTF-8"));
                while (m.find()) {
                    names.add(m.group(1));
                }
            }
        } catch (IOException e) {
            logException("Picon list", e);
        }
        return names;
    }

    /** The file names by the normalised channel name each stands for. */
    public static HashMap<String, String> buildPiconIndex(List<String> files) {
        HashMap<String, String> index = new HashMap<>();
        for (String file : files) {
            String name = file.endsWith(".png") ? file.substring(0, file.length() - 4) : file;
            // "Channel One HD.png" gets the key "channelone"; a later file with the same key
            // replaces an earlier one.
            index.put(normalizeName(name, false, true), file);
        }
        return index;
    }

    /** The picon file for a channel name, or null. */
    public static String findPiconName(String channelName, Map<String, String> index) {
        // Uses the same normalisation as buildPiconIndex, so "Channel One" finds "Channel One
        // HD.png".
        return channelName == null ? null : index.get(normalizeName(channelName, false, true));
    }

    /** Tells the screens that picons changed. */
    public static void refreshState() {
        if (instance != null) {
            // Only the bitmap cache is emptied, not the database helper's, before screens hear
            // PICONS_UPDATED.
            instance.piconBitmaps.clear();
            instance.runDeferred(null, "PICONS_UPDATED");
        }
    }

    // ---- What this edition offers ----

    public boolean isFullFlavor() {
        return isFull;
    }

    public boolean isLiteFlavor() {
        return false;
    }

    public boolean hasDownloadListSupport() {
        return true;
    }

    public boolean hasServiceSupport() {
        return true;
    }

    public boolean hasGroupSupport() {
        return isIptvBackend;
    }

    public boolean isServiceBackupSupported() {
        return true;
    }

    public boolean isLocationsUnsupported() {
        // True for either flag.
        return isIptvBackend || isTvhBackend;
    }

    public static boolean isAeohyDevice() {
        return Build.MODEL != null && Build.MODEL.startsWith("AEOHY");
    }

    public boolean isAltVariant = false;
}
