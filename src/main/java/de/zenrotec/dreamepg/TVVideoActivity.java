/*
 * Runs the TV player screen. It turns an EPG event into a stream URL, then plays it in the
 * internal engine or hands it to an external player app. Over the video it adds zapping,
 * timeshift, a second picture-in-picture player, timers, an HbbTV page and a timeline guide.
 * Static fields, above all currentEvent2 and bouquetRef, carry the chosen event from the static
 * entry points (startPlayer, addTimer, deleteMovie) to the activity instance. onCreate reads a
 * deep link or the static event, and startStream then calls loadUrl and setupViews; the zap
 * methods repeat loadUrl, showEventInfo and scheduleZap for each channel change. Remote keys go
 * through onKeyDown and onKeyUp, AppController's named events through propertyChange, and engine
 * events through onEvent.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import app.background.TaskHandler;
import app.epg2.AppController;
import app.epg2.DreamEpgConnection;
import app.epg2.EpgManager;
import de.zenrotec.dvbc.tv.player.R;
import app.dialog.MessageDialogFragment;
import app.dialog.PlayerBaseActivity;
import format.DateFormatter;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import app.locations.EpgRowAdapter;
import app.locations.MovieCursorAdapter;
import app.model2.EpgEvent2;
import app.model2.ServiceSettings;
import app.background.TaskRunnable;
import app.dialog.PlaybackWaitTask;
import app.dialog.PlayerEvent;
import app.task.TaskManager2;
import epg.timeline.EventFinder;
import app.timers.TimerItem;
import app.ui.DelayTask;
import app.ui.HbbTvHandler;
import app.ui.ProfilePreferences;
import app.ui.RecordingDownloader;
import app.ui.TimeshiftManager;
import app.ui.TimerAddCallback;
import app.ui.TimerHelper;
import app.ui.Updatable;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.database.DatabaseHelper;
import app.dialog.PlayerSettings;
import app.epg2.IdQueue;
import app.locations.ViewTypeAdapter;
import app.logging.Logger2;
import app.ui.FadeAction;
import app.ui.FragmentNavigator;
import app.ui.MenuTouchListener;
import app.ui.TimelineActionListener;
import de.zenrotec.dreamepg.leanback.PlaybackFragment;
import android.annotation.SuppressLint;
import android.text.TextUtils;
import app.model2.Bouquet;
import app.model2.HbbtvEntry;
import app.model2.Service2;
import app.dialog.AbstractPlaybackEngine;
import runner.DispatchRunnable;
import app.task.MovieMoveTask;
import app.task.TaskManager;
import task.TimeshiftTask;
import app.ui.ActivityFocusListener;
import app.ui.DialogActionListener;
import app.ui.DialogClickHandler;
import app.ui.KeyActionHandler;
import android.app.PendingIntent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.ImageButton;
import androidx.core.content.res.ResourcesCompat;
import app.ui.ActivityTimerTask;
import app.ui.TvHelper;
import app.dialog.BasePlayerActivity;
import app.dialog.HelpOverlayTask;
import app.dialogs.PasswordDialog;
import app.model2.FileInfo;
import java.text.ParseException;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import android.view.MotionEvent;
import android.widget.CheckBox;
import de.zenrotec.dreamepg.leanback.ProgramDetailsFragment;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;
import de.zenrotec.dreamepg.leanback.ChannelListFragment;
import de.zenrotec.dreamepg.settings.SettingsAllActivity;
import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;
import app.model2.Stats;
import player.SubtitleUpdateRunnable;
import app.ui.PropertyChangeRunnable;
import app.ui.TvEventRunnable;
import ui.ViewController;
import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import android.app.RemoteAction;
import android.graphics.Point;
import android.graphics.drawable.Icon;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.WindowManager;
import de.zenrotec.dreamplayer.exo.ui.SubtitleView;
import app.exo.player.ExoMediaPlayer;
import java.lang.reflect.Method;
import app.ui.DownloadUtil;
import vlc.DeviceInfo;
import vlc.VlcPlayer;

/**
 * Implements PropertyChangeListener so that, once onCreate registers it with addListenerUnique,
 * AppController's named events reach propertyChange; onDestroy removes it with
 * removePropertyChangeListener before the screen goes away.
 */
public class TVVideoActivity extends PlayerBaseActivity implements PropertyChangeListener, Updatable {

    static {
        new Locale("de");
    }

    // Static state shared across activity instances
    public static EpgEvent2 currentEvent2 = null;
    /**
     * Event shown by the second (PiP) player. startPip sets it, and handleAction(3) swaps it with
     * currentEvent2 when the two players trade places.
     */
    public static EpgEvent2 pendingEvent = null;
    /**
     * Bouquet of pendingEvent. It is swapped with bouquetRef in the same trade, so each event
     * keeps the bouquet it was zapped in.
     */
    public static String lastSavedRef = null;
    /**
     * Name of the bouquet the zap methods walk for the previous and next channel. startPlayer and
     * onCreate set it, and findNextEvent(Context) fills it from the service's bouquet when it is
     * null.
     */
    public static String bouquetRef = null;
    /**
     * When set, activateMoviePosition clears it and returns without seeking, so one playback start
     * skips restoring the saved position.
     */
    public static boolean externalPlayerActive = false;
    /**
     * When it holds a fragment, seekBy and the play/pause key cast it to PlaybackFragment to
     * refresh the channel info or the play icon; onDestroy sets it to null.
     */
    public static WeakReference activityRef = null;
    public static MainActivityTV mainActivity = null;
    /**
     * Set by startExternalPlayer once the target package is known to be installed, before the
     * intent is sent.
     */
    public static boolean externalPlayerLaunched = false;
    /**
     * While true, onKeyDown, onKeyUp and onPause return early and onUserLeaveHint does not enter
     * PiP. PIN_SUCCESS sets it before opening a settings screen, and onCreate and
     * PERMISSION_WRITE_RESULT clear it.
     */
    public static boolean initialized = false;
    public static boolean reloadPending = false;
    public static boolean resumePending = false;
    public static final String TAG = "TVVideoActivity";
    public static boolean zapPending = false;
    public static boolean exitPending = false;

    public DelayTask controlsHideTask;
    public DelayTask infoHideTask;
    public boolean controlsShown;
    public boolean infoShown;
    public boolean seeking;
    public int seekOffset;
    public boolean timeshiftActive;
    public String audioLanguage;
    public String subtitleLanguage;
    public boolean subtitlesOn;
    public boolean muted;
    public EpgEvent2 displayedEvent;
    public boolean zapping;
    public HbbTvHandler hbbTvHandler;
    public WebView hbbTvView;
    public EpgEvent2 lastPlayedEvent;
    public boolean fullscreen;
    public boolean errorShown;
    public boolean finishing;
    public boolean started;
    public boolean stopped;
    public DreamTimelineTVView timelineView;
    /**
     * HH:mm formatter that showEventInfo uses for the start time in the title and for the end time
     * in the next-event line.
     */
    public final DateFormatter timeFormat = DateFormatter.getInstance("HH:mm");
    public long lastKeyPressTime = -1L;
    public Timer updateTimer = null;
    public Timer hideTimer = null;
    public Integer enteredChannelNumber = null;
    public Date lastRefresh = new Date();
    public boolean loading = false;
    public boolean retrying = false;
    public boolean buffering = false;
    public final HashMap trackMap = new HashMap<>();
    public final ArrayList zapHistory = new ArrayList<>();
    public int audioTrackIndex = -1;
    public int subtitleTrackIndex = -1;
    public boolean retryScheduled = false;
    public long playbackStartTime = 0L;
    public int retryCount = 0;
    public boolean errorReported = false;

    /**
     * Finds the timer matching event2 and deletes it through a temporary event that carries the
     * timer's title, start time and day names. Listeners then get TIMER_DATA_AVAILABLE and
     * TIMER_REMOVED, and STOP_RECORDING as well when the timer is running. Without a match the
     * method only logs the event.
     */
    public static void deleteTimer(final Activity activity, final EpgEvent2 event2) {
        // All four match options are switched on for this lookup, while showEventInfo passes three
        // of them as false for its record icon.
        TimerItem timerToDelete = AppController.getInstanceWithContext(activity).findMatchingTimer(event2, true, true, true, true);

        if (timerToDelete != null) {
            // Create a temporary EpgEvent2 with the timer data for deletion
            EpgEvent2 tempEvent = new EpgEvent2();
            tempEvent.setTitle(timerToDelete.title);
            tempEvent.setStartTime(timerToDelete.startTime);
            tempEvent.setDayNames(timerToDelete.dayNames);

            // The list is refreshed before the two notifications are queued, and the deleted
            // TimerItem travels with TIMER_REMOVED.
            AppController.getInstanceWithContext(activity).database.deleteTimer(tempEvent);
            AppController.getInstanceWithContext(activity).refreshTimerList();
            AppController.getInstanceWithContext(activity).runDeferred(null, "TIMER_DATA_AVAILABLE");
            AppController.getInstanceWithContext(activity).runDeferred(timerToDelete, "TIMER_REMOVED");

            // Also stop the recording if it is running
            if (timerToDelete.isRunning()) {
                AppController.getInstanceWithContext(activity).runDeferred(timerToDelete, "STOP_RECORDING");
            }

            AppController.getInstanceWithContext(activity).showStyledToast(activity, Toast.LENGTH_LONG,
                    R.color.tv_brand_blue_darker,
                    MessageFormat.format(activity.getString(R.string.timer_deleted), event2.getLabel()));
            // After the toast, the wake locks are released, the list is refreshed a second time,
            // missing timers are checked, and RecordingDownloader.recordingActive is cleared, so
            // startStream no longer shows its recording-in-progress dialog.
            AppController.getInstanceWithContext(activity).releaseWakeLocks();
            AppController.getInstanceWithContext(activity).refreshTimerList();

            TimerHelper timerHelper = TimerHelper.getInstance();
            timerHelper.checkMissingTimers(activity, false);
            RecordingDownloader.recordingActive = false;
        } else {
            AppController.log("No timer found for event " + event2.describe(), false, false, false);
        }
    }

    public static void startExternalPlayer(Context context, final EpgEvent2 event, String packageName) {

        if (AppController.getInstanceWithContext(context).isPackageInstalled(packageName)) {
            externalPlayerLaunched = true;

            ProfilePreferences.getInstanceFor(context).getBoolean2("check_always_zap", false);

            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            myIntent.setPackage(packageName);
            myIntent.putExtra("title", event.getTitle());

            // Transcoding follows the transcoding_enabled preference and timeshift is off, so
            // buildStreamUrl returns the live or recording stream of currentEvent2.
            myIntent.setDataAndType(Uri.parse(getStreamUrl(context, ProfilePreferences.getInstanceFor(context).getBoolean2("transcoding_enabled", false), false)), "video/*");
            // An exception from startActivity is caught, and the toast is then not shown.
            try {
                context.startActivity(myIntent);
                AppController.getInstanceWithContext(context).showStyledToast(context, Toast.LENGTH_LONG, R.color.tv_brand_blue_darker, context.getString(R.string.external_decoder));
            } catch (Exception e) {
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_ZenroTec_Leanback_AlertDialog_Player);
            builder.setTitle(R.string.app_notinstalled_title);
            builder.setMessage(MessageFormat.format(context.getString(R.string.app_not_installed_msg), packageName));
            builder.setPositiveButton(R.string.close, null);
            AlertDialog alert = builder.create();
            try {
                alert.show();
            } catch (Exception e) {
            }
            // TVVideoActivity is started again for the same static event after the dialog is
            // shown.
            context.startActivity(new Intent(context, TVVideoActivity.class));
        }
    }

    /**
     * Start playback of the event in the internal player, or in the given external player package.
     */
    public static void startPlayer(Context context, EpgEvent2 event, final String bouquetRef, final String playerPackage) {

        // The event and bouquet go into the static fields first, because both the external path
        // (through getStreamUrl) and the restarted activity read them from there.
        currentEvent2 = event;
        TVVideoActivity.bouquetRef = bouquetRef;

        // Null, EXO and SOFTWARE all select the internal activity; any other value is taken as an
        // external package name.
        if (playerPackage != null && !"EXO".equals(playerPackage) && !"SOFTWARE".equals(playerPackage)) {
            startExternalPlayer(context, event, playerPackage);
        } else {
            // Before the internal player starts, EPG loading is flagged as stopped and every task
            // queued in TaskManager2 is cancelled.
            EpgManager.getInstance(context).stopped = true;
            TaskManager2.getInstanceForContext(context).cancelAll();
            Intent intent = new Intent(context, TVVideoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Get player package for the given event.
     * Returns null if internal player should be used, package name for external player.
     */
    public static String getPlayerPackage(Context context, EpgEvent2 event) {
        // Order of choice: the service's own player name; then a service entry with a null player
        // and hw other than -1, which forces null (internal); then the global_player preference,
        // where Internal maps to null. Example: settings {player=null, hw=2} return null even when
        // global_player is EXO.
        String internalPlayer = null;
        if (event != null) {
            ServiceSettings settings = AppController.getInstanceWithContext(context).getDefaultService(event.getServiceRef());

            if (settings != null) {
                String player = settings.player;
                if (player != null)
                    return player;
            }

            // Service has INTERNAL (null) set explicitly - use internal player
            if (settings != null && settings.player == null && settings.hw != -1)
                return null;
        }

        // Check global player setting
        String globalPlayer = ProfilePreferences.getInstanceFor(context).getString2("global_player", null);
        if ("Internal".equals(globalPlayer)) {
            return internalPlayer; // Internal player
        }

        // Any other stored value, such as EXO, SOFTWARE or a package name, is returned as is, and
        // so is null when the preference is unset.
        return globalPlayer;
    }

    /**
     * Saves a timer for eventDetail unless a setup step, the purchase check or an overlap stops
     * it, and returns true when none stopped it. A start in the past is moved to now, and
     * addMargins widens the range. An overlap opens a dialog whose TimerAddCallback takes over,
     * and false is returned. An event without a start time returns true without saving anything.
     */
    public static boolean addTimer(final Activity activity, final EpgEvent2 eventDetail, final boolean gotoRecording, boolean addMargins, final EpgEvent2 oldTimer) {
        // The recording folder must be set first unless gotoRecording is true; otherwise a setup
        // dialog appears and nothing is saved.
        if (!gotoRecording) {
            if (!ProfilePreferences.getInstanceFor(activity).getBoolean2("recording_dir_set", false)) {
                MessageDialogFragment.showWithOptionalButtons(activity, R.string.recording_dir_setup_title, R.string.recording_dir_setup_msg, R.string.ok, null, R.string.cancel, new TaskHandler(activity, 24));
                return false;
            }
        }

        // When the caller is this activity or TimelineActivity, a failed purchase check also
        // finishes it.
        if (!checkPurchased(activity, eventDetail, eventDetail.bouquet, activity instanceof TVVideoActivity || activity instanceof TimelineActivity))
            return false;

        // One-time info dialog; it does not stop the timer from being saved below.
        if (!ProfilePreferences.getInstanceFor(activity).getBoolean2("recording_info_shown", false)) {
            ProfilePreferences.getInstanceFor(activity).putBoolean("recording_info_shown", true);
            MessageDialogFragment.showWithResIdsOptionalCancel(activity, R.string.recording_info_title, R.string.recording_info_msg, R.string.ok, gotoRecording);
        }

        // t is a new EpgEvent2 built from eventDetail, and the margins and clamping below are
        // applied to t.
        EpgEvent2 t = new EpgEvent2(eventDetail);

        if (t.startTime != null) {
            final Calendar calStart = Calendar.getInstance();
            calStart.setTime(t.startTime);
            final Calendar calEnd = Calendar.getInstance();
            calEnd.setTime(t.endTime);
            // Example: with timer_before at 2 and timer_after at 7, an event from 20:15 to 21:45
            // becomes a timer from 20:13 to 21:52.
            if (addMargins) {
                calStart.add(Calendar.MINUTE, ProfilePreferences.getInstanceFor(activity).getIntValue(2, "timer_before") * -1);
                calEnd.add(Calendar.MINUTE, ProfilePreferences.getInstanceFor(activity).getIntValue(7, "timer_after"));
            }
            // The start is clamped to now, so a timer for a show already running begins at once
            // while its end keeps the margin.
            if (calStart.getTime().before(new Date())) {
                t.setStartTime(new Date());
            } else
                t.setStartTime(calStart.getTime());
            t.setEndTime(calEnd.getTime());

            // Check for overlaps
            for (TimerItem alreadyT : AppController.getInstanceWithContext(activity).getPendingTimers()) {
                // An existing timer conflicts when its range overlaps the new range. Equal
                // boundaries do not count, so a timer ending at 20:00 lets a new one start at
                // 20:00.
                if ((alreadyT.startTime != null && t.startTime != null && alreadyT.endTime != null && t.endTime != null) && (alreadyT.startTime.getTime() < t.endTime.getTime() && alreadyT.endTime.getTime() > t.startTime.getTime())) {
                    // Only open dialog if this is not the same timer.
                    if (oldTimer == null || !alreadyT.getLabel().equals(oldTimer.getLabel())) {
                        if (oldTimer != null)
                            AppController.log("Timer: " + alreadyT.getLabel() + "/" + oldTimer.getLabel(), false, false, false);
                    } else
                        continue;

                    // Times in the dialog are HH:mm. calNext1 adds timer_before back onto the new
                    // timer's start and zeroes the seconds; the dialog prints it beside the
                    // existing timer's end.
                    final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    boolean useOverlap = false;
                    final Calendar calNext1 = Calendar.getInstance();
                    calNext1.setTime(t.startTime);
                    calNext1.add(Calendar.MINUTE, ProfilePreferences.getInstanceFor(activity).getIntValue(2, "timer_before"));
                    calNext1.set(Calendar.SECOND, 0);

                    // The longer timer decides the dialog. When the new one is longer, the
                    // callback gets (t, alreadyT) and the previous-event choices. Otherwise,
                    // including equal lengths, the arguments are swapped and the next-event texts
                    // are used.
                    if (t.durationMs > alreadyT.durationMs)
                        useOverlap = true;

                    if (useOverlap)
                        MessageDialogFragment.show(activity, activity.getString(R.string.recording_overlap_title), activity.getString(R.string.recording_overlap_msg) + "\n" + alreadyT.getRangeLabel() + "\n" + activity.getString(R.string.recording_overlap_resolution1) + " " + sdf.format(calNext1.getTime()) + "\n" + activity.getString(R.string.recording_overlap_resolution2) + " " + sdf.format(alreadyT.endTime), activity.getString(R.string.cancel), activity.getString(R.string.record_limit_prev_event), activity.getString(R.string.record_limit_current_event),
                                gotoRecording, new TimerAddCallback(t, activity, alreadyT, eventDetail, oldTimer));
                    else {
                        final Calendar calNext2 = Calendar.getInstance();
                        calNext2.setTime(alreadyT.startTime);
                        calNext2.add(Calendar.MINUTE, ProfilePreferences.getInstanceFor(activity).getIntValue(2, "timer_before"));
                        calNext2.set(Calendar.SECOND, 0);

                        MessageDialogFragment.show(activity, activity.getString(R.string.recording_overlap_title), activity.getString(R.string.recording_overlap_msg) + "\n" + alreadyT.getRangeLabel() + "\n" + activity.getString(R.string.recording_overlap_resolution3) + " " + sdf.format(calNext2.getTime()) + "\n" + activity.getString(R.string.recording_overlap_resolution4) + " " + sdf.format(alreadyT.startTime), activity.getString(R.string.cancel), activity.getString(R.string.record_limit_next_event), activity.getString(R.string.record_limit_next_current_event),
                                gotoRecording, new TimerAddCallback(alreadyT, activity, t, eventDetail, oldTimer));
                    }
                    // Only the first conflict found is reported, and returning here leaves any
                    // saving to the dialog's callback.
                    return false;
                }
            }

            // Without a conflict, an edited timer's old entry is deleted before the new
            // single-item list is saved.
            ArrayList<TimerItem> al = new ArrayList<TimerItem>();
            al.add(new TimerItem(t));

            if (oldTimer != null)
                AppController.getInstanceWithContext(activity).database.deleteTimer(oldTimer);

            AppController.getInstanceWithContext(activity).database.saveTimers(0, al, true, false);
            AppController.getInstanceWithContext(activity).refreshTimerList();
            AppController.getInstanceWithContext(activity).runDeferred(null, "TIMER_DATA_AVAILABLE");
            // The toast is queued as SHOW_TOAST through runDeferred, not shown directly, and
            // missing timers are checked after it.
            AppController.getInstanceWithContext(activity).runDeferred(MessageFormat.format(activity.getString(R.string.timer_added_toas), eventDetail.getLabel()), "SHOW_TOAST");
            TimerHelper timerHelper = TimerHelper.getInstance();
            timerHelper.checkMissingTimers(activity, false);
        }
        return true;
    }

    /**
     * Returns whether the event may be played or recorded. When g_2.B() gives false, a movie
     * passes if its file is in MovieCursorAdapter.loadedFiles, and a channel passes if
     * EpgRowAdapter.listeners holds a key built from purchasePrefix, "_" and the service ref.
     * Otherwise an Intent with action BUY goes to MainActivityTV, and the caller finishes when
     * finishActivity is set. A null event passes only through the first check.
     */
    public static boolean checkPurchased(final Activity activity, final EpgEvent2 eventDetail, final String purchasePrefix, final boolean finishActivity) {
        boolean purchased = android.support.v4.media.g_2.B();
        if (!purchased) {
            if (eventDetail != null && eventDetail.isMovie()) {
                purchased = MovieCursorAdapter.loadedFiles.contains(eventDetail.file);
            } else if (eventDetail != null && EpgRowAdapter.listeners.contains(android.support.v4.media.g_2.r(purchasePrefix, "_").append(eventDetail.getServiceRef()).toString())) {
                purchased = true;
            }
        }

        if (!purchased) {
            Intent intent = new Intent(activity, MainActivityTV.class);
            intent.setAction("BUY");
            activity.startActivity(intent);

            if (finishActivity)
                activity.finish();
        }
        return purchased;
    }

    /**
     * Removes a movie. A future end time first deletes its timer. A receiver recording is deleted
     * through a queued MovieMoveTask, and a local file is deleted directly together with its
     * numbered part files. The database rows and the two list notifications follow even when
     * deletion threw, because they come after the try block.
     */
    public static void deleteMovie(Activity activity, EpgEvent2 event) {
        try {
            if (event.endTime != null && event.endTime.after(new Date()))
                deleteTimer(activity, event);

            // A recording on the receiver is deleted there, as the movie list's delete does.
            if (!event.localFile) {
                // The random UUID gives each delete task its own name.
                TaskManager.getInstanceForActivity(activity).addTask(new MovieMoveTask("Delete movie " + UUID.randomUUID(), event.serviceRefFile, event.getDisplayName(), false));
            } else {
                File file = new File(event.filePath.replace("file://", ""));
                AppController.log("Movie: Delete " + event.filePath.replace("file://", ""), false, false, false);

                if (file.exists()) {
                    file.delete();
                    // Part files are named path-[0], path-[1] and so on. Indices 0 to 9 are
                    // checked in any case, and the loop continues past 9 while the next numbered
                    // file exists. Example: parts up to -[12] are removed, and the loop stops at i
                    // = 13.
                    File file2 = new File(event.filePath.replace("file://", "") + "-[0]");
                    int i = 0;
                    while (i < 10 || file2.exists()) {
                        if (file2.exists())
                            file2.delete();
                        i++;
                        file2 = new File(event.filePath.replace("file://", "") + "-[" + i + "]");
                    }
                } else
                    AppController.logError("Movie: Could not delete " + event.filePath.replace("file://", ""));
            }
        } catch (Exception e) {
            AppController.logException("Error deleting", e);
        }
        // The key passed is filePath for local files and serviceRefFile for receiver recordings,
        // the same two fields the delete paths above use.
        AppController.getInstanceWithContext(activity).database.deleteMoviesByServiceRef(event.localFile ? event.filePath : event.serviceRefFile, true);
        AppController.getInstanceWithContext(activity).runDeferred(null, "MOVIE_DELETED");
        AppController.getInstanceWithContext(activity).runDeferred(null, "MOVIE_LOCATION_CURSOR_REFRESH");
    }

    /**
     * Joins the connection's device name and its last error with a space; without device info, the
     * first part is the text null.
     */
    public static String getDeviceName() {
        String deviceName = DreamEpgConnection.getInstance().deviceInfo != null ? DreamEpgConnection.getInstance().deviceInfo.name : null;
        return deviceName + " " + DreamEpgConnection.getInstance().getLastError();
    }

    /**
     * Find the event that follows the current (non-movie) event in the bouquet's event list.
     * Returns null if there is none.
     */
    public static EpgEvent2 findNextEvent(Context context) {
        // Reads the static currentEvent2 and walks the EPG overview of bouquetRef for the row that
        // follows it; movies and a null event give null. An unset bouquetRef is filled from the
        // service's bouquet, and that value stays in the static field.
        EpgEvent2 event = currentEvent2;
        if (event != null && !event.isMovie()) {
            try {
                if (bouquetRef == null) {
                    bouquetRef = AppController.getInstanceWithContext(context).findBouquetOfService(currentEvent2.getServiceRef(), true).bouquetName;
                }
                // The overview is fetched for the event's reference time, for the bouquet looked
                // up by name.
                Cursor cursor = AppController.getInstanceWithContext(context).database.getEpgOverview(currentEvent2.getReferenceTime(), AppController
                                .getInstanceWithContext(context).getBouquetByName(bouquetRef));
                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // Rows are compared with sameEvent, and the row after the match is
                        // returned. Any exception in the lookup, for example from a null bouquet
                        // returned by findBouquetOfService, is caught and null is returned.
                        if (currentEvent2.sameEvent(AppController.getInstanceWithContext(context).database.cursorToEvent(cursor)) && !cursor.isAfterLast()) {
                            cursor.moveToNext();
                            return AppController.getInstanceWithContext(context).database.cursorToEvent(cursor);
                        }
                        cursor.moveToNext();
                    }
                } finally {
                    // The cursor is closed in finally, also when the loop returns early.
                    cursor.close();
                }
            } catch (Exception e) {
                // No next event available
            }
        }
        return null;
    }

    /**
     * Shortcut for buildStreamUrl with the shared currentEvent2, so the URL follows whatever event
     * was set last.
     */
    public static String getStreamUrl(Context context, boolean isTranscoding, boolean useTimeshift) {
        return buildStreamUrl(context, isTranscoding, useTimeshift, currentEvent2);
    }

    /**
     * Picks the URL in this order: the fixed demo stream in demo mode; the current timeshift file
     * when useTimeshift is set and timeshift is recording; an empty string without an event; an
     * IPTV URL configured for the service; the receiver's movie or service stream; or a local
     * path. isTranscoding reaches both the auth prefix and the stream URL.
     */
    public static String buildStreamUrl(Context context, boolean isTranscoding, boolean useTimeshift, EpgEvent2 event) {
        if (AppController.getInstanceWithContext(context).isDemoMode()) {
            return "http://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4";
        }
        // The file played is the one at playingFileIndex, so after TIMESHIFT_FILE_SWITCHED moves
        // that index, a reload with useTimeshift picks up the new file.
        if (useTimeshift && TimeshiftManager.getInstance(context).recording) {
            TimeshiftManager timeshiftManager = TimeshiftManager.getInstance(context);
            return timeshiftManager.getTimeshiftPath(timeshiftManager.playingFileIndex, false);
        }
        if (event == null) {
            return "";
        }
        // Live services use a custom stream URL when one is configured. Otherwise the URL is built
        // from the receiver's base URL, for a recording from its file.
        if (!event.localFile) {
            // A custom URL is used only when isIptvUrl accepts it; otherwise it is ignored and the
            // receiver URL is built from the auth prefix.
            String serviceRef = event.getServiceRef();
            String customUrl = AppController.getInstanceWithContext(context).getCustomStreamUrl(serviceRef);
            if (DreamEpgConnection.isIptvUrl(customUrl)) {
                customUrl.startsWith("4097");
                return DreamEpgConnection.getIptvUrl(customUrl, event.getServiceName());
            }
            String baseUrl = DreamEpgConnection.getAuthPrefix(context, isTranscoding, false);
            if (event.isMovie()) {
                return DreamEpgConnection.getInstance().getStreamUrl(baseUrl, null, event.file, isTranscoding, false);
            }
            return DreamEpgConnection.getInstance().getStreamUrl(baseUrl, event.getServiceRef(), null, isTranscoding, false);
        }
        // Local files are played from their path
        String path = event.filePath;
        return path != null && !path.startsWith("file:") ? "file://".concat(path) : path;
    }

    /**
     * Moves the timeline selection for the D-pad keys. Returns true if the key was handled.
     */
    public static boolean handleTimelineKey(DreamTimelineTVView view, int keyCode) {
        // Up and down move between channels through setNextEventUpAndDown. Right and left search
        // the selected channel's row, or the first row holding the selection when no channel is
        // selected, for the selected entry and step to its neighbour. Every D-pad key handled here
        // sets DreamTimelineTVView.hasTouched.
        if (view != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                view.setNextEventUpAndDown(false);
                DreamTimelineTVView.hasTouched = true;
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                DreamTimelineTVView.hasTouched = true;
                view.setNextEventUpAndDown(true);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                DreamTimelineTVView.hasTouched = true;
                // Rows other than the selected channel are skipped; with no selected channel,
                // every row is searched in order.
                for (EventFinder row : (List<EventFinder>) DreamTimelineTVView.channels) {
                    if (!row.equals(view.selectedChannel) && view.selectedChannel != null) {
                        continue;
                    }
                    ArrayList<EpgEvent2> events = row.events;
                    int index = 0;
                    for (EpgEvent2 event : events) {
                        if (event.sameEntry(view.selectedEvent)) {
                            int size = events.size();
                            int nextIndex = index + 1;
                            if (size > nextIndex) {
                                EpgEvent2 next;
                                // Skip following entries that match the current selection
                                for (next = events.get(nextIndex); next.sameEvent(view.selectedEvent) && events.size() > index; next = events.get(index), index++) {}
                                // Placeholder neighbours are not selected, but the key still
                                // counts as handled.
                                if (view.selectedEvent == null || !next.placeholder) {
                                    next.describe();
                                    view.selectedEvent.describe();
                                    view.selectedEvent = next;
                                    next.describe();
                                    // When centerOnEvent returns false, the view is invalidated
                                    // instead so that the new selection is redrawn.
                                    if (!view.centerOnEvent(view.selectedEvent, false)) {
                                        view.invalidate();
                                    }
                                    EpgEvent2 selected = view.selectedEvent;
                                    // Only real events, not placeholders or empty entries, become
                                    // previousEvent and trigger getSelectedEventWithNextEvent.
                                    if (!selected.placeholder && !selected.isEmpty()) {
                                        view.previousEvent = view.selectedEvent;
                                    }
                                    EpgEvent2 selected2 = view.selectedEvent;
                                    if (!selected2.placeholder && !selected2.isEmpty()) {
                                        view.getSelectedEventWithNextEvent();
                                    }
                                    return true;
                                }
                            }
                        }
                        index++;
                    }
                }
                // Right is consumed even when no neighbour was found, so onKeyDown returns without
                // zapping.
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                DreamTimelineTVView.hasTouched = true;
                for (EventFinder row : (List<EventFinder>) DreamTimelineTVView.channels) {
                    if (!row.equals(view.selectedChannel) && view.selectedChannel != null) {
                        continue;
                    }
                    ArrayList<EpgEvent2> events = row.events;
                    int index = 0;
                    for (EpgEvent2 event : events) {
                        // Left needs an entry before the selection (index > 0); the first entry of
                        // a row leaves the selection where it is.
                        if (event.sameEntry(view.selectedEvent) && index > 0) {
                            EpgEvent2 previous = events.get(index - 1);
                            while (previous.sameEvent(view.selectedEvent) && events.size() > 0) {
                                previous = events.get(index);
                                index--;
                            }
                            if (view.selectedEvent == null || !previous.placeholder) {
                                view.selectedEvent = previous;
                                if (!view.centerOnEvent(previous, false)) {
                                    view.invalidate();
                                }
                                EpgEvent2 selected = view.selectedEvent;
                                if (!selected.placeholder && !selected.isEmpty()) {
                                    view.previousEvent = view.selectedEvent;
                                }
                                EpgEvent2 selected2 = view.selectedEvent;
                                if (!selected2.placeholder && !selected2.isEmpty()) {
                                    view.getSelectedEventWithNextEvent();
                                }
                                return true;
                            }
                        }
                        index++;
                    }
                }
                return true;
            }
        }
        // A null view, or a key other than the four D-pad directions, returns false so the caller
        // can handle it.
        return false;
    }

    /**
     * Removes the leanback controls, reapplies the aspect ratio and then shows progress. When
     * isSubtitleEnabled is true (a recording or a running timeshift), the seek bar gets focus.
     * Otherwise, unless teletext is available, the progress layout shows with the details and help
     * rows hidden.
     */
    public final void showPlaybackProgress() {
        refreshSettingsDisplay();
        player.aspectMode = getAspectRatio();
        if (isSubtitleEnabled()) {
            focusedButtonId = R.id.seekBar;
            updateButtonStates(false, false);
        } else if (!isTeletextAvailable()) {
            ((LinearLayout) findViewById(R.id.progressBarLayout)).setVisibility(View.VISIBLE);
            View view = (TableRow) findViewById(R.id.tableRowHelp);
            findViewById(R.id.detailsLayout).setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            showProgressBar(false, false, true);
        }
        updateProgressDisplay();
    }


	public static String currentBouquet;

	/**
	 * Name of the service being played. startStream resets it and fills it from currentEvent2 or,
	 * if that name is empty, from the channel list.
	 */
	public String channelName;
	/**
	 * Service ref kept beside currentEvent2; the fallbacks in hideControls and findNextEvent
	 * compare bouquet entries with it.
	 */
	public String serviceRef;
	/**
	 * Counts BUFFERING events since the last PLAYING; scheduleZap and startStream reset it to 0.
	 */
	public int bufferingStartCount;
	/**
	 * Set from togglePlayPause on the timeshift_direct path. While it is true, the zap methods
	 * seek instead of changing channel, and onDestroy does not stop timeshift.
	 */
	public boolean focusedGroup;
	/**
	 * Last value passed to setAudioDelay; the key handler passes the chosen offset multiplied by
	 * 1000.
	 */
	public long audioDelay = -1L;
	/**
	 * Last key code seen by onKeyDown; onKeyUp clears it.
	 */
	public Integer lastKey = null;
	/**
	 * True when a sleep timer preference is set; onKeyUp then stores lastDate on each key release.
	 */
	public boolean busy = false;
	/**
	 * Set while the timeline menu bar is open (TIMELINE_ACTIVATE_MENU) and cleared on
	 * BOUQUET_SELECTED. While it is set, the timeline branch of onKeyDown acts only on down or
	 * back, which close the menu.
	 */
	public boolean hasTimer = false;
	/**
	 * Set on TIMESHIFT_FORCE_NEXT_FILE to whether there was no player or it was not playing before
	 * the reload.
	 */
	public boolean detailsOpen;
    /**
     * WebView holding an HbbTV page over the video; launchHbbtv adds it to mainLayout and update
     * removes it.
     */
    public WebView hbbtvWebView;
    /**
     * Weak reference to the leanback PlaybackFragment while it is attached. refreshSettingsDisplay
     * removes the fragment and sets this to null, and isControlsShown tests it.
     */
    public static WeakReference playbackControlsRef;
	/**
	 * Event of an earlier service. setCurrentEvent moves the outgoing currentEvent2 here, which
	 * lets handleAction(3) zap back to it; onCreate also uses it for a deep-linked event.
	 */
	public static EpgEvent2 currentEvent;
	/**
	 * Pending delayed zap. scheduleZap cancels the previous task before starting a new one, so
	 * rapid zapping leaves only the last one pending.
	 */
	public DelayTask leftButton;
    /**
     * View ids of the timeline menu buttons; showTimelineView adds them, and updateMenuButtonState
     * and TIMELINE_ACTIVATE_MENU walk them.
     */
    public final ArrayList<Integer> eventList = new ArrayList<>();
    /**
     * Set when the play key asks for timeshift but storage permission is missing.
     */
    public static boolean pendingPlayback;
	/**
	 * Audio track saved by startTimeshift before the stream switches to the timeshift file.
	 */
	public int audioTrack = -1;
	/**
	 * Passed as the isTranscoding flag to getStreamUrl and buildStreamUrl on the decoder-change,
	 * force-next-file and PiP paths.
	 */
	public boolean timeshiftRequested;
	/**
	 * Cleared in onResume; while it is true, isBuffering reports that system PiP is unavailable.
	 */
	public boolean locked = false;
	/**
	 * Set by navigateUp and navigateDown so the following key up does not run the navigation a
	 * second time; onKeyUp clears it.
	 */
	public boolean fallbackUsed = false;

	/**
	 * Fills the info bar for an event: the record icon when a timer matches, the next-event line,
	 * a picon or generated icon, the title with its start time, and optionally the channel number.
	 * A null event does nothing.
	 */
	public final void showEventInfo(EpgEvent2 eventInformation) {
        if (eventInformation == null) {
            return;
        }
		// The record icon shows only when a timer matches and isSubtitleEnabled is false, that is,
		// not for recordings or during timeshift.
		if (AppController.getInstanceWithContext(this).findMatchingTimer(
				eventInformation, false, false, false, true) != null
				&& !isSubtitleEnabled()) {
			this
                    .findViewById(de.zenrotec.dvbc.tv.player.R.id.imageRecord)
					.setVisibility(View.VISIBLE);
		} else {
			this
                    .findViewById(de.zenrotec.dvbc.tv.player.R.id.imageRecord)
					.setVisibility(View.GONE);
		}

        // Example: a next event titled News and an end at 21:00 give "21:00 - News". Without an
        // end time, or with noEpg, only the next title shows, and not when it equals the
        // no_details text.
        final boolean showTimes = eventInformation.nextEvent != null
                && eventInformation.endTime != null
                && !eventInformation.noEpg
                && eventInformation.nextEvent
                .getTitle().length() > 0;
		String tmpDetails = "";

		if (showTimes) {
			tmpDetails = timeFormat.format(eventInformation
                    .endTime)
                    + " - " + eventInformation.nextEvent.getTitle();
        } else if (eventInformation.nextEvent != null
                && !eventInformation.nextEvent.getTitle().equals(
                        getString(de.zenrotec.dvbc.tv.player.R.string.no_details))) {
            tmpDetails = eventInformation.nextEvent.getTitle();
		}

		Bitmap iconBitmap = AppController.getInstanceWithContext(this).getPiconBitmap(eventInformation.getServiceRef(), false, false);

		// Recordings fall back to a film icon and show their title without the next-event line.
		if (eventInformation.isRecording()) {
			if (iconBitmap == null) {
				iconBitmap = BitmapFactory.decodeResource(getResources(),
                        de.zenrotec.dvbc.tv.player.R.drawable.ic_local_movies_white_48dp);
			}
			String eventTitle = eventInformation.getTitle();
			eventInformation.loadDetails(false);

			// duration / 60 * 60 drops the part below a full minute in integer arithmetic: 3725
			// becomes 3720.
			setEventInfo(eventTitle, "", eventInformation.startTime,
					eventInformation.endTime, iconBitmap, eventInformation.isRecording(), (eventInformation.duration / 60) * 60);
		} else {
			
			// Live services without a picon get a generated icon: the cast drawable is copied to a
			// writable bitmap, and the channel name, cut to 12 characters plus "...", is drawn
			// across it.
			if (iconBitmap == null) {
				iconBitmap = BitmapFactory.decodeResource(getResources(),
                        de.zenrotec.dvbc.tv.player.R.drawable.ic_cast_white_48dp);
				
				Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
				
				String tmpText = eventInformation.getChannelName();
				// Example: a 15-character name keeps its first 12 characters and gains "...".
				if (tmpText != null && tmpText.length() > 12)
					tmpText = tmpText.substring(0, 12) + "...";

				int textColor = this.getResources().getColor(
                        de.zenrotec.dvbc.tv.player.R.color.white);
				int borderColor = ViewTypeAdapter.defaultViewType;

				final int iconWidth = 192;
				final int iconHeight = 110;
				Bitmap generatedBitmap = null;

	            Paint clearPaint = new Paint();
	            
				try {
					if (iconBitmap == null) {
						// A blank 192x110 bitmap is used if the drawable could not be decoded;
						// otherwise copy(…, true) gives a mutable bitmap, which a Canvas needs for
						// drawing.
						generatedBitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
						clearPaint.setTextSize(20);
					} else {
						generatedBitmap = iconBitmap.copy(Bitmap.Config.ARGB_8888, true);
						clearPaint.setTextSize(20);
					}
					
					Canvas iconCanvas = new Canvas(generatedBitmap);
					
					float hspacingMult = 0.8f;
					boolean includePad = true;
					TextPaint iconTextPaint = new TextPaint(clearPaint);
					iconTextPaint.setAntiAlias(true);
					iconTextPaint.setTypeface(font);
					iconTextPaint.setColor(textColor);
					clearPaint.setTypeface(font);
	
					if (tmpText == null)
						tmpText = "";
					StaticLayout label = new StaticLayout(tmpText, iconTextPaint,
							iconWidth, Layout.Alignment.ALIGN_CENTER, hspacingMult,
							0.f, includePad);
	
					int iconX = 0;
					int iconY = 0;
					int labelX = 0;
					int labelY = 0;
					int iconSizeX = iconWidth;
					int iconSizeY = iconHeight;
					
					// center the channel name vertically on the icon
					labelY = (iconSizeY / 2) - (20 / 2);
					// With text size 20 on a 110 px icon, the label's top lands at 110 / 2 - 20 /
					// 2 - 3 = 42 px.
					labelY -= 3;
					
					labelX = iconX;
	
					iconCanvas.save();
					iconCanvas.translate(labelX, labelY);
					Rect clipRect = new Rect(iconX, iconY, iconX
							+ iconSizeX, iconY + iconSizeY);
					iconCanvas.clipRect(clipRect);
					label.draw(iconCanvas);
					iconCanvas.restore();
					
					iconCanvas.drawBitmap(generatedBitmap, iconX, iconY, clearPaint);
					
				}  catch (OutOfMemoryError e) {
					generatedBitmap = null;
				}
	
				iconBitmap = generatedBitmap;
				
			}
			
			// The start-time prefix is added only with EPG data and a non-empty title, giving for
			// example "20:15 - Title".
			String eventTitle = eventInformation.startTime != null
                    && !eventInformation.noEpg
					&& eventInformation.getTitle().length() > 0 ? timeFormat.format(eventInformation.startTime) + " - "
					: "";

			eventTitle += eventInformation.getTitle();
			eventInformation.loadDetails(false);
			setEventInfo(eventTitle, tmpDetails, eventInformation.startTime,
					eventInformation.endTime, iconBitmap, eventInformation.isRecording(),
                    (eventInformation.duration / 60) * 60);
		}

		// The channel number shows only when the preference is on, outside recordings and
		// timeshift, and when the number is non-zero; its text is set in every case.
		if (ProfilePreferences
                .getInstanceFor(TVVideoActivity.this)
                .getBoolean2(
						"show_channel_no_video", false)) {
			findViewById(de.zenrotec.dvbc.tv.player.R.id.textViewChannelNo)
					.setVisibility(
							!isSubtitleEnabled()
                                    && eventInformation.channelNumber != 0 ? View.VISIBLE
									: View.GONE);
			((TextView) findViewById(de.zenrotec.dvbc.tv.player.R.id.textViewChannelNo))
					.setText(String.valueOf(eventInformation.channelNumber));
		}
	}

    /**
     * Removes the leanback controls: the fragment is told to stop, its async task is cancelled,
     * and its rows fragment and the fragment itself are removed in one transaction. Then the
     * reference and mainRowsShown are cleared and the clock is hidden. With nothing shown, only
     * the flags and the clock change.
     */
    @Override
    public final void refreshSettingsDisplay() {
        if (playbackControlsRef != null && playbackControlsRef.get() != null) {
            ((PlaybackFragment) playbackControlsRef.get()).stopRequested = true;
            if (((PlaybackFragment) playbackControlsRef.get()).asyncTask != null)
                ((PlaybackFragment) playbackControlsRef.get()).asyncTask.cancel(true);

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(((PlaybackFragment) playbackControlsRef.get()).getRowsFragment());
            fragmentTransaction.remove(((Fragment) playbackControlsRef.get()));
            fragmentTransaction.commit();
        }
        playbackControlsRef = null;

        FragmentNavigator.mainRowsShown = false;

        findViewById(de.zenrotec.dvbc.tv.player.R.id.layoutTime).setVisibility(View.GONE);
    }

    /**
     * Restarts playback after a zap. A separate exoPlayer instance, if any, is stopped and dropped
     * with its subtitle view hidden. If the new service needs another engine kind (ExoPlayer or
     * hardware mode), the engine is stopped with paused set, and RELEASE_COMPLETE in onEvent
     * builds a new one. Otherwise a DelayTask fires after the delay.
     */
    public final void scheduleZap(final int delay) {
		IdQueue.drainPendingIds();
		findViewById(de.zenrotec.dvbc.tv.player.R.id.layoutSubtitles).setVisibility(View.GONE);

		if (exoPlayer != null) {
			findViewById(de.zenrotec.dvbc.tv.player.R.id.exo_subtitles).setVisibility(View.GONE);

			exoPlayer.stopMedia(true, false, true);
			exoPlayer = null;
			pendingSubtitleTrack = -1;
		}

		final PlayerSettings newSource = getCurrentSource();

		// Example: moving from a service set to ExoPlayer to one with useExoPlayer false takes
		// this branch, and so does a change only in hardwareDecoding.
		if (currentSource.useExoPlayer != newSource.useExoPlayer
                || currentSource.hardwareDecoding != newSource.hardwareDecoding) {
			paused = true;
			currentSource = getCurrentSource();
			player.stopMedia(true, false, false);
		} else {
			int newDelay = delay;
			
			// A delay of 0 means the default of 500 ms; a negative delay is passed on as is and
			// skips hiding the surface for black_zap.
			if (newDelay == 0)
				newDelay = 500;
			
			bufferingStartCount = 0;

			// Cancelling the previous DelayTask keeps only the last of several quick zaps pending.
			if (leftButton != null)
				leftButton.cancel(true);
			
			// With black_zap on, the video surface is hidden during the delay.
			if (ProfilePreferences
                    .getInstanceFor(TVVideoActivity.this)
                    .getBoolean2("black_zap", false) && newDelay >= 0) {
				player.setSurfaceVisible(false);
			}

			leftButton = new DelayTask(this, newDelay, 0);
			leftButton.executeOnExecutor(AppController.getInstanceWithContext(this)
					.getThreadPool(0));
		}
	}

	/**
	 * True for recordings and while timeshift is recording (canEnterPip). Callers use it to choose
	 * the seek bar, teletext mode and the record icon.
	 */
	@Override
	public final boolean isSubtitleEnabled() {
		if (currentEvent2 != null && currentEvent2.isRecording()) {
			return true;
		}
		
		if (canEnterPip()) {
			return true;
		}
		
		return false;
	}

	/**
	 * Stores videoWidth in the service's aspect slot, creating a ServiceSettings with -1 in the
	 * other slots when none exists, and passes it to deleteDefaultService. Without currentEvent2
	 * nothing happens. An aspect of -1 is what getAspectRatio and isDefaultChannel treat as no
	 * channel setting.
	 */
	public final void saveVideoWidth(int videoWidth) {
        if (currentEvent2 == null) {
            return;
        }
		ServiceSettings serviceSettings = AppController.getInstanceWithContext(this)
				.getDefaultService(currentEvent2.getServiceRef());
        if (serviceSettings == null) {
            serviceSettings = new ServiceSettings(currentEvent2.getServiceRef(), videoWidth, -1, -1, null, -1, -1);
        } else {
            serviceSettings.aspect = videoWidth;
        }

        AppController.getInstanceWithContext(this).deleteDefaultService(serviceSettings);
    }

	/**
	 * Same pattern for the delay slot; the audio-delay panel passes the current delay here, or -1
	 * when its channel box is unchecked.
	 */
	public final void saveVideoHeight(int videoHeight) {
        if (currentEvent2 == null) {
            return;
        }
        ServiceSettings serviceSettings = AppController.getInstanceWithContext(this)
				.getDefaultService(currentEvent2.getServiceRef());
        if (serviceSettings == null) {
            serviceSettings = new ServiceSettings(currentEvent2.getServiceRef(), -1, -1, -1, null, -1, videoHeight);
        } else {
            serviceSettings.delay = videoHeight;
        }

        AppController.getInstanceWithContext(this).deleteDefaultService(serviceSettings);
    }

	/**
	 * Reports whether system picture-in-picture may be used: not locked, Android 7 or later with
	 * the PiP feature, and system_pip_enabled, whose default is on unless isLegacyVersion3.
	 * enterPipMode depends on it.
	 */
	@Override
	public final boolean isBuffering() {
		if (!locked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
			if (ProfilePreferences.getInstanceFor(TVVideoActivity.this).getBoolean2("system_pip_enabled", !AppController.getInstanceWithContext(this).isLegacyVersion3())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same pattern for the audio slot; MULTISELECT_SELECTED passes the chosen audio list index
	 * here, or -1 to clear it.
	 */
	public final void saveVideoOrientation(int videoOrientation) {
        if (currentEvent2 == null) {
            return;
        }
        ServiceSettings serviceSettings = AppController.getInstanceWithContext(this)
				.getDefaultService(currentEvent2.getServiceRef());
        if (serviceSettings == null) {
            serviceSettings = new ServiceSettings(currentEvent2.getServiceRef(), -1, videoOrientation, -1, null, -1, -1);
        } else {
            serviceSettings.audio = videoOrientation;
        }

        AppController.getInstanceWithContext(this).deleteDefaultService(serviceSettings);

    }

	/**
	 * True when use_teletext is on and the player reports teletext; handleAction(5) and
	 * TELETEXT_SETTINGS_CHANGED check it before showing teletext.
	 */
	@Override
	public final boolean isChannelListShown() {
		if (ProfilePreferences.getInstanceFor(this).getBoolean2("use_teletext", true)) {
			if (player != null && player.hasTeletext())
				return true;
		}
		
		return false;
	}

	/**
	 * With playerSave, the choice becomes global: the package goes into global_player (removed
	 * when empty) and playerType into settings_hardware. Otherwise both are written to the current
	 * service's settings as player and hw.
	 */
	public final void savePlayer(int playerType, String playerPackage,
            boolean playerSave) {
        if (playerSave) {
            if (playerPackage != null && playerPackage.length() > 0) {
                ProfilePreferences.getInstanceFor(TVVideoActivity.this)
                        .putString("global_player", playerPackage);
            } else {
                ProfilePreferences.getInstanceFor(TVVideoActivity.this)
                        .remove("global_player");
            }

            ProfilePreferences.getInstanceFor(TVVideoActivity.this).putInt(playerType, "settings_hardware");
            return;
        }

        if (currentEvent2 == null) {
            return;
        }
        ServiceSettings serviceSettings = AppController.getInstanceWithContext(this)
				.getDefaultService(currentEvent2.getServiceRef());
        if (serviceSettings == null) {
            serviceSettings = new ServiceSettings(currentEvent2.getServiceRef(), -1, -1, -1, playerPackage, playerType, -1);
        } else {
            serviceSettings.player = playerPackage;
            serviceSettings.hw = playerType;
        }

        AppController.getInstanceWithContext(this).deleteDefaultService(serviceSettings);
    }

	@Override
	public final boolean isWideScreen() {
        return ProfilePreferences.getInstanceFor(this).getBoolean2("teletext_fullscreen", false);
	}

	/**
	 * Same pattern for the subtitle slot; getServiceIndex and isSubtitleDefault read it back,
	 * where 0 or more counts as set.
	 */
	public final void saveTeletextPid(int teletextPid) {
        if (currentEvent2 == null) {
            return;
        }
        ServiceSettings serviceSettings = AppController.getInstanceWithContext(this)
				.getDefaultService(currentEvent2.getServiceRef());
        if (serviceSettings == null) {
            serviceSettings = new ServiceSettings(currentEvent2.getServiceRef(), -1, -1, teletextPid, null, -1, -1);
        } else {
            serviceSettings.subtitle = teletextPid;
        }

        AppController.getInstanceWithContext(this).deleteDefaultService(serviceSettings);
    }

	/**
	 * True while timeshift is recording; getSeekStep, getPipActions, isSubtitleEnabled and
	 * onUserLeaveHint key off it.
	 */
	@Override
	public final boolean canEnterPip() {
		return TimeshiftManager.getInstance(this).recording;
	}

	public final void setAudioDelay(int delay) {
		audioDelay = delay;
		AppController.log("Setting audio delay: " + delay, false, false, false);
	}

	/**
	 * When isBuffering allows system PiP, closes the HbbTV page, teletext, controls,
	 * channel-number entry and settings before the superclass enters PiP; otherwise returns false
	 * without changing anything.
	 */
	@Override
	public final boolean enterPipMode() {
		if (isBuffering()) {
			if (hbbtvWebView != null) {
				update();
			}
            if (teletextVisible) {
                hideTeletext();
            }
            refreshSettingsDisplay();
            hideChannelNumber();
            hideSettings();
            releasePlayer();
            IdQueue.drainPendingIds();

			return super.enterPipMode();
		} else {
            return false;
        }
	}

	/**
	 * The outgoing currentEvent2 is copied into currentEvent unless currentEvent already has the
	 * same service ref. Example: with currentEvent null and currentEvent2 on A, setting B stores
	 * A; setting another event on B then stores the B event, because A differs from B.
	 */
	public final void setCurrentEvent(EpgEvent2 eventInstance) {
		if (currentEvent2 != null) {
            if (currentEvent == null
                    || !currentEvent.getServiceRef().equals(
                            currentEvent2.getServiceRef())) {
				currentEvent2.getChannelName();
                currentEvent = currentEvent2;

			}
		}
		currentEvent2 = eventInstance;

	}

	/**
	 * Handles play/pause and returns whether playback runs afterwards. Recordings toggle directly.
	 * For live TV with timeshift allowed, timeshift_direct toggles and keeps the result in
	 * focusedGroup. Without a running timeshift one is started, or pendingPlayback is set without
	 * storage permission, and false returns at once. A paused timeshift resumes, and a running one
	 * gives false.
	 */
	@Override
    public final boolean getSavedVolume() {
        boolean success = false;

		if (currentEvent2 != null) {
			if (currentEvent2.isRecording()) {
				// a recording: toggle playback of the file
				success = togglePlayPause();
	        } else if (TimeshiftManager.getInstance(this).isTimeshiftAllowed()) {
	            if (ProfilePreferences.getInstanceFor(this).getBoolean2("timeshift_direct", false)) {
	                focusedGroup = togglePlayPause();
	                setPlaybackPaused(!focusedGroup);
	                success = focusedGroup;
	            } else if (!TimeshiftManager.getInstance(this).recording) {
	                // no timeshift running yet: start it, or mark it as pending
	                if (!AppController.checkStoragePermission(this)) {
	                    pendingPlayback = true;
	                } else {
	                    startTimeshift();
	                }

					return false;
	            } else {
	                TimeshiftManager timeshiftManager = TimeshiftManager
	                        .getInstance(TVVideoActivity.this);
	                
	                boolean isTimeshiftPaused = (timeshiftManager.recording
	                        && timeshiftManager.paused);
	                
	                if (isTimeshiftPaused) {
	                    success = togglePlayPause();
	                } else {
	                    // a running timeshift
	                    success = false;
	                }
	            }
	        }
		}

		// Wake locks follow the result: they are held while playing and released otherwise.
		if (success) {
            AppController.getInstanceWithContext(this).acquireWakeLocks(getApplicationContext(), false, true);
		} else {
            AppController.getInstanceWithContext(this).releaseWakeLocks();
		}

		if (mediaSession != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final MediaSessionCompat mediaSession = this.mediaSession;
			
			ArrayList customActions = new ArrayList<>();
			
			int mediaPlaybackState = success ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
			
			// The state reports timeoutMillis as position at speed 1.0, stamped with
			// SystemClock.elapsedRealtime, the clock MediaSession expects for its update time.
			PlaybackStateCompat mediaSessionState = new PlaybackStateCompat.Builder().setState(mediaPlaybackState, this.timeoutMillis, 1.0F, SystemClock.elapsedRealtime()).setActions(895L).build();

			mediaSession.setPlaybackState(mediaSessionState);
		}
		
		return success;
	}

	/**
	 * Adds the shared PlaybackFragment.sInstance to mainLayout, replacing one that is already
	 * attached, and shows the clock. Nothing happens while the main rows are shown, and exceptions
	 * are only logged.
	 */
	public final void showPlaybackControls() {

        if (FragmentNavigator.mainRowsShown) {
            return;
        }

		try {
            releasePlayer();

            if (playbackControlsRef != null && playbackControlsRef.get() != null) {
                refreshSettingsDisplay();
			}

			RelativeLayout controlsLayout = (RelativeLayout) this
                    .findViewById(de.zenrotec.dvbc.tv.player.R.id.mainLayout);
			final Fragment controlsFragment;
            // One fragment instance is reused across openings, and its host is reset to this
            // activity each time.
            if (PlaybackFragment.sInstance == null) {
                PlaybackFragment.sInstance = new PlaybackFragment();
			}
            PlaybackFragment.sInstance.setHostActivity(TVVideoActivity.this);

            playbackControlsRef = new WeakReference<>(PlaybackFragment.sInstance);

            ((PlaybackFragment) playbackControlsRef.get()).selectedIndex = de.zenrotec.dvbc.tv.player.R.id.mainLayout;

            ((PlaybackFragment) playbackControlsRef.get()).fadeAction = new FadeAction(2);

            // Start PlaybackControls
			controlsFragment = (Fragment) playbackControlsRef.get();

			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

			fragmentTransaction.add(controlsLayout.getId(), controlsFragment, "PlayBackControls").commit();

			View img = (ImageView) controlsLayout.findViewById(com.unnamed.b.atv.R.id.image);

            if (img != null) {
                // The image view, when present, is forced to 100 px wide.
                img.getLayoutParams().width = 100;
            }

            TextView textViewTime = (TextView) findViewById(de.zenrotec.dvbc.tv.player.R.id.textViewCurrentTime);
            textViewTime.setText(DatabaseHelper.getDateFormat().format(new Date()));
            findViewById(de.zenrotec.dvbc.tv.player.R.id.layoutTime).setVisibility(View.VISIBLE);

        } catch (Exception e) {
			Logger2.logException(e, new StringBuilder("Exception in showPlaybackControls "), false, false, false);
		}
	}

    /**
     * Zaps to the next channel of the bouquet, or seeks forward by the record_jump step while
     * timeshift or focusedGroup holds the stream. The purchase check runs on the next event first
     * and may finish the activity.
     */
    @Override
    public final void showControls() {

        workaroundMode = false;

        if ((checkPurchased(this, findNextEvent(), bouquetRef, true))) {

            if (!TimeshiftManager.getInstance(this).recording && !focusedGroup) {
                EpgEvent2 eventInstance = findNextEvent();

                // setCurrentEvent moves the old event into currentEvent before the static field is
                // overwritten.
                setCurrentEvent(eventInstance);

                currentEvent2 = eventInstance;
                if (eventInstance != null) {

                    player.aspectMode = getAspectRatio();

                    ProfilePreferences.getInstanceFor(this).getBoolean2(
                            "check_always_zap", false);

                    serviceRef = currentEvent2.getServiceRef();
                    channelName = currentEvent2.getChannelName();

                    // timeshiftRequested is passed as the transcoding flag and useTimeshift is
                    // false, so the live URL is built.
                    String uri = getStreamUrl(this, timeshiftRequested, false);

                    loadUrl(uri, currentEvent2.getChannelName(), currentEvent2.noEpg,
                            currentEvent2.duration, isSubtitleEnabled());

                    showEventInfo(currentEvent2);
                    showProgressBar(false, false, true);

                }

                // scheduleZap runs even when no next event was found, which restarts the current
                // stream.
                scheduleZap(0);

            } else {
                seekBy(getSeekStep(0));
            }

        }
    }

	/**
	 * Opens the timeline guide over the video. Its bouquet switches to bouquetRef when that
	 * differs, the view and AppController get this activity, and the menu buttons are wired to
	 * TimelineActionListener actions 2 to 8. The view itself is built in showTimeline.
	 */
	public final void showTimelineView() {
		AppController.log("showTimelineView", false, false, false);

        if (bouquetRef != null && bouquetRef.length() > 0 && !bouquetRef.equals(DreamTimelineTVView.selectedBouquet)) {
            AppController.log("Changing bouquet", false, false, false);
            DreamTimelineTVView.selectedBouquet = AppController.getInstanceWithContext(this).getBouquetByName(bouquetRef);
            DreamTimelineTVView.needsReload = true;
        }

        DreamTimelineTVView.setParentActivity(TVVideoActivity.this);
        DreamTimelineTVView.transparentMode = true;
        AppController.getInstanceWithContext(this).activityReference = new WeakReference<>(this);

        eventList.add(de.zenrotec.dvbc.tv.player.R.id.buttonClose);
        eventList.add(de.zenrotec.dvbc.tv.player.R.id.buttonBq);
        eventList.add(de.zenrotec.dvbc.tv.player.R.id.buttonPrime);
        eventList.add(de.zenrotec.dvbc.tv.player.R.id.buttonSettings);
        eventList.add(de.zenrotec.dvbc.tv.player.R.id.buttonNow);
        eventList.add(de.zenrotec.dvbc.tv.player.R.id.buttonMinusDay);
        eventList.add(de.zenrotec.dvbc.tv.player.R.id.buttonPlusDay);
        try {
            if (DreamTimelineTVView.selectedBouquet != null) {
                ((Button) this.findViewById(de.zenrotec.dvbc.tv.player.R.id.buttonBq)).setText(DreamTimelineTVView.selectedBouquet.name);
            }
            this.findViewById(de.zenrotec.dvbc.tv.player.R.id.layoutTimelineHelp).setOnTouchListener(new MenuTouchListener(this, 0));
            this.findViewById(de.zenrotec.dvbc.tv.player.R.id.buttonBq).setOnClickListener(new TimelineActionListener(this, 2));
            this.findViewById(de.zenrotec.dvbc.tv.player.R.id.buttonClose).setOnClickListener(new TimelineActionListener(this, 3));
            this.findViewById(de.zenrotec.dvbc.tv.player.R.id.buttonPrime).setOnClickListener(new TimelineActionListener(this, 4));
            this.findViewById(de.zenrotec.dvbc.tv.player.R.id.buttonNow).setOnClickListener(new TimelineActionListener(this, 5));
            this.findViewById(de.zenrotec.dvbc.tv.player.R.id.buttonMinusDay).setOnClickListener(new TimelineActionListener(this, 6));
            this.findViewById(de.zenrotec.dvbc.tv.player.R.id.buttonPlusDay).setOnClickListener(new TimelineActionListener(this, 7));
            this.findViewById(de.zenrotec.dvbc.tv.player.R.id.buttonSettings).setOnClickListener(new TimelineActionListener(this, 8));
        } catch (Exception e) {
            // ignored
        }

        showTimeline();
	}


	/**
	 * HbbTV handler while a single-page session runs; while it is set, onKeyDown and onKeyUp pass
	 * every key to the superclass. update clears it.
	 */
	public HbbTvHandler activeOverlay;

	public boolean			bufferingStarted;
	/**
	 * Cancelled in onDestroy when set.
	 */
	public Timer			clockTimer		= null;

	/**
	 * True while the timeline view is open. It selects the timeline branch of onKeyDown and gates
	 * the timer, EPG and timeline events in propertyChange.
	 */
	public static boolean	detailsVisible	= false;
	/**
	 * Passed as the transcoding flag to getStreamUrl by startStream and the zap methods.
	 */
	public boolean			externalPlayer;


	public boolean	initialRewindDone	= false;

	/**
	 * Time of the first press of an up or down navigation key; onKeyDown compares later repeats
	 * with it, and onKeyUp and the navigate methods reset it to 0.
	 */
	public long				keyDownTime			= 0;

	/**
	 * 0 when idle, 1 while the up-navigation key is held, 2 while the down key is held. onKeyDown
	 * sets it on the first press, and onKeyUp decides between a short and a long press from it.
	 */
	public int					keyHoldState		= 0;
	/**
	 * Subtitle track id saved by startTimeshift before switching streams.
	 */
	public int lastPosition = -1;
	/**
	 * Makes getCurrentSource apply default_vol once. getCurrentSource sets it, and onCreate and
	 * startTimeshift clear it.
	 */
	public boolean defaultVolumeApplied;

	public boolean resumeAfterPrepare;
	public EpgEvent2 lastEvent;
	public EpgEvent2 selectedEvent;

	/**
	 * Repaints the timeline menu buttons: all white when unselect is true, otherwise yellow for
	 * the focused one. Exceptions, for example from a missing view, are only logged.
	 */
	public final void updateMenuButtonState(boolean unselect) {
		try {
			if (unselect) {
				for (int id : eventList) {
					styleMenuButton((Button) findViewById(id), false);
				}
			} else {
				for (int id : eventList) {
					Button btn = findViewById(id);
					styleMenuButton(btn, btn.isFocused());
				}
			}
		} catch (Exception e) {
			AppController.logException("Error in updateMenuButtonState", e);
		}

	}

	@Override
	public final void hideControls() {
		// Zaps to the previous channel. It finds the current service in the bouquet's EPG overview
		// for now and steps back, wrapping from first to last and skipping rows whose service ref
		// starts with 1:64:. If the service is not found there, the bouquet's service list
		// supplies the entry before it. Under timeshift or focusedGroup it seeks back instead.
		workaroundMode = false;
		AppController.log("getPrevServiceEvent", false, false, false);
		if (currentEvent2 == null) {
			AppController.log("CurrentEvent is null, using fallback", false, false, false);
			// A missing event is rebuilt from serviceRef and channelName, so the walk below has a
			// service ref to match.
			currentEvent2 = createEvent(serviceRef, channelName, getString(R.string.no_details));
		}

		EpgEvent2 newEvent = null;
		boolean foundCurrent = false;
		if (bouquetRef != null) {
			Cursor cur = AppController.getInstanceWithContext(this).database.getEpgOverview(new Date(),
						  AppController.getInstance().getBouquetByName(bouquetRef));
			try {
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					if (currentEvent2.getServiceRef().equals(cur.getString(cur.getColumnIndexOrThrow("serviceref")))) {
						// Step backwards (wrapping around) until a service that is not a marker is reached
						do {
							if (!cur.isFirst()) {
								cur.moveToPrevious();
							} else {
								cur.moveToLast();
							}
							newEvent = AppController.getInstanceWithContext(this).database.cursorToEvent(cur);
						} while ((newEvent.getServiceRef() != null) && newEvent.getServiceRef().startsWith("1:64:"));
						AppController.log("Found prev event: " + newEvent.title + newEvent.serviceName, false, false,
												false);
						// Blank titles, and titles of five asterisks, are replaced by the
						// no_details text.
						if ((newEvent.title == null) || (newEvent.title.length() == 0)
							|| newEvent.title.equals("*****")) {
							newEvent.setTitle(getString(R.string.no_details));
						}
						foundCurrent = true;
						break;
					}
					cur.moveToNext();
				}
			} finally {
				cur.close();
			}
		}

		if (!foundCurrent) {
			// fallback in case there is no bouquet or the current service is not in the EPG overview
			Bouquet bouquet = AppController.getInstanceWithContext(this).getBouquetByName(bouquetRef);
			AppController.log("Need fallback", false, false, false);

			Service2 prevConf = null;
			if (bouquet != null) {
				// The fallback takes the entry before this.serviceRef. When the current service is
				// first in the list, nothing is found and no zap happens.
				for (Service2 channel : (ArrayList<Service2>) bouquet.getServices()) {
					if (channel.getServiceRef().equals(this.serviceRef) && (prevConf != null)) {
						newEvent = createEvent(prevConf.getServiceRef(), prevConf.path, getString(R.string.no_details));
						break;
					}
					prevConf = channel;
				}
			}
		}

		// Zap to the previous event
		if (newEvent != null) {
			if (checkPurchased(this, newEvent, bouquetRef, true)) {
				if ((!TimeshiftManager.getInstance(this).recording) && (!focusedGroup)) {
					setCurrentEvent(newEvent);
					TVVideoActivity.currentEvent2 = newEvent;

					player.aspectMode = this.getAspectRatio();

					// With check_always_zap on, the receiver connection is also told to zap to the
					// service before the stream loads.
					if (ProfilePreferences.getInstanceFor(this).getBoolean2("check_always_zap", false)) {
						DreamEpgConnection.getInstance().zap(TVVideoActivity.currentEvent2.getService());
					}
					loadUrl(getStreamUrl(this, externalPlayer, false), TVVideoActivity.currentEvent2.getServiceName(),
								TVVideoActivity.currentEvent2.radio,
								TVVideoActivity.currentEvent2.duration,
								TVVideoActivity.currentEvent2.isMovie());

					showEventInfo(TVVideoActivity.currentEvent2);

					showProgressBar(false, false, true);

					scheduleZap(0);

				} else {
					seekBy(-getSeekStep(0));
				}

			}
		}

	}

	/**
	 * Restores a movie's saved position once it plays. A progress percentage seeks to that
	 * fraction of the duration minus 0.001; otherwise a stored play position seeks to that many
	 * minutes. Example: progress 40 seeks to 0.399, and playPositionMinutes 12 seeks to 720 s. The
	 * monitor task is cancelled before either seek.
	 */
	public final void activateMoviePosition(AbstractPlaybackEngine mediaPlayer)
	{
		try {
			if (TVVideoActivity.externalPlayerActive) {
				TVVideoActivity.externalPlayerActive = false;
				return;
			}

			if (mediaPlayer != null) {
				if ((TVVideoActivity.currentEvent2 != null) && (TVVideoActivity.currentEvent2.progress != null) && (TVVideoActivity.currentEvent2.progress > 0))
				{
					AppController.log("Setting movieposition based on progress", false, false, false);
					cancelMonitorTask();
					float pos = (TVVideoActivity.currentEvent2.progress / 100F) - 0.001F;
					mediaPlayer.seekToPosition(TVVideoActivity.currentEvent2.duration, pos);
				} else
				{
					if (TVVideoActivity.currentEvent2 != null)
					{
						int startTime = TVVideoActivity.currentEvent2.hasPlayPosition ? TVVideoActivity.currentEvent2.playPositionMinutes : 0;
						if (startTime != 0)
						{
							AppController.log("Setting movieposition based on progress from event",false, false, false);
							cancelMonitorTask();
							mediaPlayer.seekToSeconds(startTime * 60);
						}
					}
				}
			}
		} catch (Exception e) {
			AppController.logException("ERROR in activateMoviePosition", e);
		}
	}

	/**
	 * Starts playback of currentEvent2. It resets the track choices and names, and shows a dialog
	 * instead while a recording download runs for live TV. It resolves an empty channel name and
	 * the now-running event, builds the URL (the timeshift file while recording), hands it to
	 * loadUrl and starts the engine through setupViews.
	 */
	public final void startStream()
	{
		AppController.log("Start startStream", false, false, false);
		resumeAfterPrepare = false;
		menuOpen = false;

		bufferingStartCount = 0;
		selectedAudioTrack = -1;
		selectedSubtitleTrack = -1;

		channelName = null;
		serviceRef = null;

		if (TVVideoActivity.currentEvent2 != null) {
			// Live playback waits behind this dialog, and DialogActionListener action 4 acts on
			// the answer.
			if ((!TVVideoActivity.currentEvent2.isMovie()) && RecordingDownloader.recordingActive) {

				releasePlayer();

				MessageDialogFragment.showWithOptionalButtons(TVVideoActivity.this,
						R.string.recording_progress_title, R.string.recording_progress_msg,
						R.string.recording_play, R.string.recording_stop, R.string.back,
						new DialogActionListener(this, 4));
				return;
			}

			showEventInfo(TVVideoActivity.currentEvent2);

			this.channelName = TVVideoActivity.currentEvent2.getServiceName();
			this.serviceRef = TVVideoActivity.currentEvent2.getServiceRef();

			// An empty name is looked up through findChannel; for live TV, the channel's
			// now-playing EPG event then replaces currentEvent2.
			if ((TextUtils.isEmpty(this.channelName))) {
				Service2 chann = AppController.getInstanceWithContext(this).findChannel(null,
								 TVVideoActivity.currentEvent2.getServiceRef());
				if (chann != null) {
					this.channelName = chann.path;
					this.serviceRef = chann.getServiceRef();
					TVVideoActivity.currentEvent2.setServiceName(this.channelName);
					if (!TVVideoActivity.currentEvent2.isMovie()) {
						EpgEvent2 event = AppController.getInstanceWithContext(this).database.getNowPlayingEvent(
										  TVVideoActivity.currentEvent2.getServiceRef(), TVVideoActivity.currentEvent2.getServiceName(),
										  getString(R.string.no_details), false);
						if (event != null) {
							setCurrentEvent(event);
							TVVideoActivity.currentEvent2 = event;
							showEventInfo(event);
						}
					}
				}
			}
		}

		String alternativeUrl = getStreamUrl(this, externalPlayer,
										  TimeshiftManager.getInstance(this).recording);

		AppController.log("Start startStream URL: " + alternativeUrl, false, false, false);
		// Duration is passed in minutes here (duration / 60), or 0 without an event.
		loadUrl(alternativeUrl, channelName, false, ((TVVideoActivity.currentEvent2 != null) ? TVVideoActivity.currentEvent2.duration / 60 : 0),
				((TVVideoActivity.currentEvent2 != null) && (TVVideoActivity.currentEvent2.isMovie())));

		ProfilePreferences.getInstanceFor(this).getBoolean2("check_always_zap", false);

		AppController.log("Start playMedia", false, false, false);

		releasePlayer();

		// Teletext mode mirrors isSubtitleEnabled, so it follows recordings and timeshift.
		this.setTeletextMode(isSubtitleEnabled());

		setupViews();

	}

	/**
	 * The pause icon shows only when paused and with show_pause_icon on.
	 */
	@Override
	public final void setPlaybackPaused(boolean isPaused) {
		findViewById(R.id.imageViewTimeshiftPause).setVisibility(
					(isPaused && ProfilePreferences.getInstanceFor(this).getBoolean2("show_pause_icon", true)) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Begins recording the live service into timeshift files. It resets TimeshiftManager's state,
	 * deletes old files, warns through TIMESHIFT_RECOMMENDED_SPACE when space is short and queues
	 * a TimeshiftTask for file 0. Without a configured folder it asks for one through
	 * DialogActionListener action 5.
	 */
	public final void startTimeshift() {
		// Below API 29 the default argument is true, so there the folder counts as set unless the
		// preference says otherwise.
		if (ProfilePreferences.getInstanceFor(this).getBoolean2("timeshift_dir_set", Build.VERSION.SDK_INT < 29)) {
			defaultVolumeApplied = false;

			if (player != null) {
				// The current subtitle and audio tracks are saved before the stream switches.
				lastPosition = player.getSubtitleTrackId();
				audioTrack = player.getCurrentAudioTrack();
			}
			TimeshiftManager timeshiftManager = TimeshiftManager.getInstance(this);
			String serviceUrl = AppController.getInstanceWithContext(this).getStreamUrl(TVVideoActivity.currentEvent2.getServiceRef());
			AppController controller = AppController.getInstanceWithContext(timeshiftManager.context);
			Boolean falseValue = Boolean.FALSE;
			controller.runDeferred(falseValue, "TIMESHIFT_STARTED");
			timeshiftManager.recording = true;
			timeshiftManager.paused = false;
			timeshiftManager.lastCheckTime = 0L;
			timeshiftManager.lastStartTime = android.support.v4.media.g_2.c();
			AppController.timeshiftPaused = false;
			timeshiftManager.maxIndex = 0;
			// The path for index 0 is taken before deleteAllTimeshiftFiles runs, and the
			// free-space check uses that same path.
			String timeshiftFile = timeshiftManager.getTimeshiftPath(0, true);
			timeshiftManager.deleteAllTimeshiftFiles();
			if (!TimeshiftManager.hasEnoughFreeSpace(timeshiftFile)) {
				AppController.getInstanceWithContext(timeshiftManager.context).runDeferred(falseValue, "TIMESHIFT_RECOMMENDED_SPACE");
			}
			TaskManager.getInstance(timeshiftManager.context).addTask(new TimeshiftTask(timeshiftFile, serviceUrl,
					timeshiftManager.mainActivityClass, timeshiftManager.serviceClass));
		} else {
			MessageDialogFragment.showWithOptionalButtons(this, R.string.timeshift_dir_setup_title, R.string.timeshift_dir_setup_msg, R.string.ok, null, R.string.cancel, new DialogActionListener(this, 5));
		}
	}

	/**
	 * Seeks by keyCode seconds, with the sign giving the direction. When getDuration() is 0, the
	 * move is a fraction of the position: 0.05 for more than 30, else 0.01; example: seekBy(-60)
	 * from 0.50 goes to 0.45. Otherwise the engine skips by the amount, starting playback if it is
	 * stopped. The seek bar then shows unless the main rows are up.
	 */
	@Override
	public final void seekBy(int keyCode) {
		if (getDuration() == 0)
		{
			float pos;

			if (Math.abs(keyCode) > 30) {
				pos = 0.05F;
			} else {
				pos = 0.01F;
			}

			if (keyCode < 0) {
				pos *= -1;
			}
			if ((player != null) && (currentEvent2 != null)) {
				pos = player.getPosition() + pos;
				player.seekToPosition(TVVideoActivity.currentEvent2.duration, pos);
			}
		} else {
			player.showVideoSurface();
			if (!player.isPlaying()) {
				player.play();
			}
			// canEnterPip and getPosition tell the engine whether timeshift runs and the start
			// time of the file being played.
			player.skipPosition(keyCode, canEnterPip(), getPosition());
		}

		if ((activityRef != null) && (activityRef.get() != null)) {
			((PlaybackFragment) activityRef.get()).updateChannelInfo();
		}

		if (!FragmentNavigator.mainRowsShown) {
			findViewById(R.id.seekBar).requestFocus();
			findViewById(R.id.seekBar).clearFocus();

			focusedButtonId = R.id.seekBar;
			updateButtonStates(false, false);
			showProgressBar(true, false, false);
		}
	}

	/**
	 * Zaps to channel number channel, counted from 1 in the bouquet's service list; numbers
	 * outside 1 to size do nothing. Example: 3 takes services.get(2). The now-playing EPG event is
	 * used when found, else a bare event with an empty title.
	 */
	@Override
	public final void applyPosition(int channel) {
		ArrayList<Service2> services = AppController.getInstanceWithContext(this).getBouquetServices(TVVideoActivity.bouquetRef);
		if ((services.size() > channel - 1) && (channel > 0)) {
			EpgEvent2 defaultEvent = new EpgEvent2();
			defaultEvent.setServiceRef(services.get(channel - 1).getServiceRef());
			defaultEvent.setServiceName(services.get(channel - 1).path);
			defaultEvent.setTitle("");

			EpgEvent2 event = AppController.getInstanceWithContext(this).database.getNowPlayingEvent(defaultEvent.getServiceRef(),
					defaultEvent.serviceName, getString(R.string.no_details), AppController.getInstanceWithContext(this).flagU);
			if (event != null) {
				zapToEvent(event, false);
			} else {
				zapToEvent(defaultEvent, false);
			}

		}
	}

	/**
	 * Yellow text for focus and white otherwise; a focus listener is attached only when the button
	 * has none.
	 */
	public final void styleMenuButton(final Button button, boolean focused) {
		if (focused) {
			button.setTextColor(getResources().getColor(R.color.yellow));
		} else {
			button.setTextColor(getResources().getColor(R.color.white));
		}
		if (button.getOnFocusChangeListener() == null) {
			button.setOnFocusChangeListener(new ActivityFocusListener(this, 0));
		}

	}

	/**
	 * Zaps to zapEvent unless the purchase check fails, which force skips. Under timeshift or
	 * focusedGroup, a stop-timeshift dialog asks first, with action 3 and the event passed to
	 * KeyActionHandler.
	 */
	public final void zapToEvent(EpgEvent2 zapEvent, boolean force)
	{
		if (force || (checkPurchased(this, zapEvent, bouquetRef, true))) {
			if ((!TimeshiftManager.getInstance(this).recording) && (!focusedGroup)) {
				setCurrentEvent(zapEvent);
				TVVideoActivity.currentEvent2 = zapEvent;

				player.aspectMode = this.getAspectRatio();

				ProfilePreferences.getInstanceFor(this).getBoolean2("check_always_zap", false);

				if (TVVideoActivity.currentEvent2 != null) {
					serviceRef = TVVideoActivity.currentEvent2.getServiceRef();
					channelName = TVVideoActivity.currentEvent2.getServiceName();

					loadUrl(getStreamUrl(this, externalPlayer, false), TVVideoActivity.currentEvent2.getServiceName(),
								TVVideoActivity.currentEvent2.radio,
								TVVideoActivity.currentEvent2.duration / 60,
								false);

					showEventInfo(TVVideoActivity.currentEvent2);
					showProgressBar(false, false, true);
				}

				scheduleZap(0);
			} else {

				showStopTimeshiftDialog(0, null, zapEvent, 3);
			}
		}
	}

	/**
	 * Title and message both use stop_timeshift_title; the key, event, action and target event go
	 * to KeyActionHandler, which acts on the answer.
	 */
	public final void showStopTimeshiftDialog(int keyCode, KeyEvent event, EpgEvent2 zapEvent, int action) {
		Integer titleRes = R.string.stop_timeshift_title;
		Integer msgRes = titleRes;
		MessageDialogFragment.showWithOptionalButtons(this, titleRes, msgRes, R.string.yes, null, R.string.no,
			new KeyActionHandler(this, event, keyCode, action, zapEvent));
	}

	/**
	 * Zaps to event after closing the timeline. An event without a start time is replaced by the
	 * event currently running on its service, found among the bouquet's EPG events. The purchase
	 * check and timeshift dialog work as in zapToEvent, with action 4.
	 */
	public final void zapToCurrentEvent(EpgEvent2 event)
	{
		if (event == null) {
			return;
		}

		hideTimelineHelp();
		setCurrentEvent(event);
		TVVideoActivity.currentEvent2 = event;

		// Look up the event that is currently running on the listed serviceref
		if (event.startTime == null) {
			EpgEvent2 nowEvent = null;
			Cursor cur = AppController.getInstanceWithContext(this).database.getEpgEvents(TVVideoActivity.bouquetRef);
			try {
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					String serviceRefLocal = cur.getString(cur.getColumnIndexOrThrow("serviceref"));
					if (TVVideoActivity.currentEvent2.getServiceRef().equals(serviceRefLocal)) {
						EpgEvent2 candidate = AppController.getInstanceWithContext(this).database.cursorToEvent(cur);
						if (candidate.isCurrent()) {
							nowEvent = candidate;
							break;
						}
					}
					cur.moveToNext();
				}
			} finally {
				cur.close();
			}
			if (nowEvent != null) {
				setCurrentEvent(nowEvent);
				TVVideoActivity.currentEvent2 = nowEvent;
			}
		}

		if (checkPurchased(this, TVVideoActivity.currentEvent2, bouquetRef, true)) {
			if ((!TimeshiftManager.getInstance(this).recording) && (!focusedGroup)) {
				ProfilePreferences.getInstanceFor(this).getBoolean2("check_always_zap", false);

				if (TVVideoActivity.currentEvent2 != null) {
					loadUrl(getStreamUrl(this, externalPlayer, false), TVVideoActivity.currentEvent2.getServiceName(),
								TVVideoActivity.currentEvent2.radio,
								TVVideoActivity.currentEvent2.duration / 60, false);
					showEventInfo(TVVideoActivity.currentEvent2);

					showProgressBar(false, false, true);

				}

				scheduleZap(0);
			} else {

				showStopTimeshiftDialog(0, null, event, 4);
			}
		}
	}

	/**
	 * Starts a background EPG refresh for the current service when refresh_epg is on. It is
	 * skipped while AppController.initialized is set, a recording download runs, a recording or
	 * timeshift is played, or timeshift is recording.
	 */
	public final void checkEpg()
	{
		AppController.log("Check for EPG",
								false, false, false);
		if (!AppController.initialized && (!RecordingDownloader.recordingActive) && (!isSubtitleEnabled()) && (!TimeshiftManager.getInstance(this).recording)) {
			if ((TVVideoActivity.currentEvent2 != null)) {
				TVVideoActivity.currentEvent2.getService();
				if (ProfilePreferences.getInstanceFor(this).getBoolean2("refresh_epg", true)) {
					EpgManager epgManager = EpgManager.getInstance(this);
					Service2 service = TVVideoActivity.currentEvent2.getService();
					epgManager.stopped = false;
					new Thread(new DispatchRunnable(epgManager, service, true, 2)).start();
				}
			}
		} else {
			AppController.log("Check for EPG skipped download: " + AppController.initialized, false, false, false);
		}
	}

	public boolean			menuOpen;

	/**
	 * Shows the channel's HbbTV pages. A single page opens in a full-size WebView over the video;
	 * several pages offer a URL list handled by DialogClickHandler. With hbbtv_hide_video, whose
	 * default comes from a device check in PlayerBaseActivity, the video is stopped under the
	 * page, and update starts it again.
	 */
	public final void launchHbbtv(final EpgEvent2 event) {
		if (event == null) {
			return;
		}

		if (AppController.isAeohyDevice()) {
			AppController.adjustFontSize(this, 1.0F);
		}

		releasePlayer();
		ArrayList<HbbtvEntry> pages = AppController.getInstanceWithContext(this).database.getHbbtvEntriesForChannel(event.getServiceName());
		if (pages.size() > 0) {
			hbbtvWebView = new WebView(this);
			hbbtvWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
								 RelativeLayout.LayoutParams.MATCH_PARENT));
			RelativeLayout mainLayout = findViewById(R.id.mainLayout);
			mainLayout.addView(hbbtvWebView);
			hbbtvWebView.setVisibility(View.GONE);
			hbbtvWebView.setBackgroundColor(AppController.getInstanceWithContext(this).resolveColor(this, com.unnamed.b.atv.R.attr.colorPrimary));

			if (pages.size() == 1) {
				activeOverlay = new HbbTvHandler();
				hbbtvWebView.bringToFront();
				hbbtvWebView.requestFocus();
				activeOverlay.init(this, pages.get(0), this, hbbtvWebView, findViewById(R.id.layoutMenu));
				hbbtvWebView.requestFocus();

				if (ProfilePreferences.getInstanceFor(this).getBoolean2("hbbtv_hide_video", PlayerBaseActivity.isAmazonOrXiaomi())) {
					player.releasePlayer();
					player.stopMedia(false, false, false);
				}

			} else {

				ArrayList<String> urls = new ArrayList<String>();
				for (HbbtvEntry hbbtv : pages) {
					urls.add(hbbtv.url);
				}

				AlertDialog.Builder urlBuilder = new AlertDialog.Builder(this, R.style.Theme_ZenroTec_Leanback_AlertDialog_Player);
				urlBuilder.setTitle(R.string.hbbtv_choose_url);
				urlBuilder.setItems(urls.toArray(new CharSequence[urls.size()]), new DialogClickHandler(this, pages, 0));
				urlBuilder.setPositiveButton(R.string.cancel, null);
				AlertDialog dialog = urlBuilder.create();
				dialog.show();
			}
		}
	}

	/**
	 * Replaces any timeline view with a new one on mainLayout and sets detailsVisible. It selects
	 * currentEvent2, or nothing for movies, which also clears the bouquet and forces a reload.
	 * With timeline_border_tv at 0 the help bar gets a 3 px top margin and the picon background;
	 * otherwise 15 px and no background.
	 */
	public final void showTimeline()
	{
		if (timelineView != null) {
			RelativeLayout mainLayout = findViewById(R.id.mainLayout);
			mainLayout.removeView(timelineView);
		}

		timelineView = new DreamTimelineTVView(this, null);
		timelineView.setBackgroundColor(AppController.getInstanceWithContext(this).getColor2(R.attr.colorTimelineBackgroundTransparent));

		RelativeLayout mainLayout = findViewById(R.id.mainLayout);
		mainLayout.addView(timelineView);

		timelineView.bringToFront();

		detailsVisible = true;

		if ((TVVideoActivity.currentEvent2 != null) && TVVideoActivity.currentEvent2.isMovie()) {
			DreamTimelineTVView.selectedBouquet = null;
			DreamTimelineTVView.needsReload = true;
			timelineView.setSelectedEvent(null);
		} else {
			timelineView.setSelectedEvent(TVVideoActivity.currentEvent2);
		}

		findViewById(R.id.layoutTimelineHelp).setVisibility(View.VISIBLE);
		findViewById(R.id.layoutTimelineHelp).bringToFront();
		findViewById(R.id.layoutTimelineMenu).setVisibility(View.GONE);
		findViewById(R.id.layoutTimelineMenu).bringToFront();

		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) findViewById(R.id.layoutTimelineHelp).getLayoutParams();
		relativeParams.topMargin = (ProfilePreferences.getInstance().getIntValue(50, "timeline_border_tv") == 0) ? 3 : 15;
		findViewById(R.id.layoutTimelineHelp).setLayoutParams(relativeParams);

		findViewById(R.id.layoutTimelineHelp).setVisibility(View.VISIBLE);
		if (ProfilePreferences.getInstance().getIntValue(50, "timeline_border_tv") == 0) {
			findViewById(R.id.layoutTimelineHelp).setBackground(
						AppController.getInstanceWithContext(this).getDrawableFromAttr(R.attr.color_timeline_background_picon_default));
		} else {
			findViewById(R.id.layoutTimelineHelp).setBackground(null);
		}
	}

    public static boolean activityVisible;
    /**
     * When set at onCreate, it is cleared and scheduleZap(0) runs once.
     */
    public static boolean needsRestart;
    public final DateFormatter tvTimeFormat = DateFormatter.getInstance("HH:mm");

    public Timer refreshTimer = null;
    public Timer refreshBottomTimer = null;

    /**
     * Set when TIMESHIFT_STOPPED arrives.
     */
    public boolean isRecording;
    public boolean transcodingEnabled;
    /**
     * True when change_channels is "up": the up and down keys zap and left and right run their
     * configured actions; otherwise it is the other way round.
     */
    public boolean changeChannelsUp;

    @Override
    public final void log(String message) {
    }

    /**
     * Parses default_subtitles as an integer; a non-numeric value throws NumberFormatException.
     */
    public final int getDefaultSubtitles() {
        return Integer.valueOf(ProfilePreferences.getInstanceFor(this).getString2("default_subtitles", "0"));
    }

    /**
     * Value at an index of the offset list; onKeyDown checks the index range before calling.
     */
    public final int getDelayAt(int choosedIndex) {
        ArrayList<Integer> al = AppController.getInstanceWithContext(this).buildOffsetList();
        return al.get(choosedIndex);
    }

    /**
     * Seconds for one skip: 10 during timeshift; otherwise the record_jump preference for level 0
     * to 3, and 10 for any other level.
     */
    @Override
    public final int getSeekStep(int value) {
        if (canEnterPip())
            return 10;
        if (value == 0)
            return ProfilePreferences.getInstanceFor(this).getIntValue(30, "record_jump");
        if (value == 1)
            return ProfilePreferences.getInstanceFor(this).getIntValue(30, "record_jump_1_3");
        if (value == 2)
            return ProfilePreferences.getInstanceFor(this).getIntValue(60, "record_jump_4_6");
        if (value == 3)
            return ProfilePreferences.getInstanceFor(this).getIntValue(300, "record_jump_7_9");
        return 10; // default
    }

    /**
     * Subtitle track to use: the selected one during timeshift, else the subtitle stored for
     * currentEvent's service when it is 0 or more, else 0.
     */
    public final int getServiceIndex() {
        if (TimeshiftManager.getInstance(this).recording && selectedSubtitleTrack != -1)
            return selectedSubtitleTrack;
        if (currentEvent != null) {
            ServiceSettings s = AppController.getInstanceWithContext(this)
                                             .getDefaultService(currentEvent.getServiceRef());
            if (s != null && s.subtitle >= 0)
                return s.subtitle;
        }
        return 0;
    }

    @Override
    public final void error(final String s) {
        AppController.log(s, true, true, false);
    }

    @Override
    public final void info(final String s) {
        AppController.log(s, false, false, false);
    }

    @Override
    public final void onComplete() {
    }

    /**
     * Index of oldDelay in the offset list plus add; an unknown value gives the middle index.
     * Example: for [-200,-100,0,100,200], oldDelay 0 and add 1 give 3, and oldDelay 50 gives 2.
     * The result can be -1 or the list size, which onKeyDown rejects.
     */
    public final int findDelayIndex(int oldDelay, int add) {
        ArrayList<Integer> al = AppController.getInstanceWithContext(this).buildOffsetList();
        int i = 0;
        boolean found = false;
        for (Integer entry : al) {
            if (entry.equals(oldDelay)) {
                found = true;
                break;
            }
            i++;
        }
        if (found) {
            return i + add;
        } else {
            AppController.log("Delay not found: " + oldDelay + "/" + add, false, false, false);
            return (al.size() / 2);
        }
    }

    /**
     * Finds the next channel's event in bouquetRef's EPG overview for now, wrapping past the end
     * and skipping rows whose service ref starts with 1:64:, with a no_details title for blank or
     * five-asterisk titles. If the service is not in the overview, the bouquet's service list
     * gives the following entry. Null comes back when neither works.
     */
    public final EpgEvent2 findNextEvent() {
        AppController.log("getNextServiceEvent", false, false, false);
        if (currentEvent2 == null) {
            AppController.log("CurrentEvent is null, using fallback", false, false, false);
            // Makes sure currentEvent2 is non-null, because the cursor walk below reads its service
            // ref.
            currentEvent2 = createEvent(serviceRef,
                                       channelName,
                                       getString(R.string.no_details));
        }

        // Check if current bouquet exists
        if (bouquetRef != null) {
            // Get EPG overview of the bouquet
            final Cursor cursor =
                    AppController.getInstanceWithContext(this).database.getEpgOverview(new Date(),
                                                                                  AppController
                                                                                          .getInstance()
                                                                                          .getBouquetByName(
                                                                                                  bouquetRef));
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    if (currentEvent2.getServiceRef()
                                    .equals(cursor.getString(cursor.getColumnIndexOrThrow("serviceref")))) {
                        EpgEvent2 evt;
                        do {
                            if (!cursor.isAfterLast()) {
                                cursor.moveToNext();
                                if (cursor.isAfterLast())
                                    cursor.moveToFirst();
                            } else {
                                cursor.moveToFirst();
                            }
                            evt = AppController.getInstanceWithContext(this).database.cursorToEvent(cursor);
                        } while (evt.getServiceRef() != null && evt.getServiceRef().startsWith("1:64:"));
                        AppController.log("Found next event: " + evt.title + evt.serviceName, false, false, false);
                        if (evt.title != null && evt.title.length() != 0 && !evt.title.equals("*****"))
                            return evt;
                        evt.setTitle(getString(R.string.no_details));
                        return evt;
                    }
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        }

        // The fallback matches the serviceRef field, not currentEvent2; when the current service
        // is last in the list, nothing follows and null is returned.
        Bouquet currentBouquet = AppController.getInstanceWithContext(this)
                                              .getBouquetByName(bouquetRef);
        AppController.log("Need fallback", false, false, false);
        if (currentBouquet != null) {
            // Try to find servicename of current service in current bouquet
            boolean svcFound = false;
            for (int i2 = 0; i2 < currentBouquet.getServices().size(); i2++) {
                Service2 entry = currentBouquet.getServices().get(i2);
                if (!svcFound) {
                    if (entry.getServiceRef().equals(serviceRef))
                        svcFound = true;
                } else {
                    AppController.log("Found fallback", false, false, false);
                    return createEvent(entry.getServiceRef(),
                                       entry.path,
                                       getString(R.string.no_details));
                }
            }
        }
        return null;
    }

    /**
     * Builds an event with only a title, service ref and service name; a blank title, or one equal
     * to the path, becomes the no_details text.
     */
    public final EpgEvent2 createEvent(String svcRef, String path, String title) {
        EpgEvent2 e = new EpgEvent2();
        if (title == null || title.trim().length() == 0 || title.equals(path))
            title = getString(R.string.no_details);
        e.setTitle(title);
        e.setServiceRef(svcRef);
        e.setServiceName(path);
        return e;
    }

    /**
     * Progress callback, with f treated as a fraction. A download stores f * 100 in its row's
     * bitrate field and notifies DOWNLOAD_STATUS_CHANGED. A movie whose end time is still ahead is
     * skipped; other movies store the seen percent and, when length is non-zero, save f to the
     * movies table.
     */
    @Override
    public final void onProgress(float f) {
        EpgEvent2 event = currentEvent;
        if (event != null && event.download) {
            FileInfo info = AppController.getInstanceWithContext(this).database
                                         .getDownload(currentEvent.serviceRefFile);
            if (info != null) {
                info.bitrate = (int) (f * 100.0F);
                AppController.getInstanceWithContext(this).database.updateDownload(info);
                AppController.getInstanceWithContext(this).runDeferred(null, "DOWNLOAD_STATUS_CHANGED");
            }
        } else if (event != null && isMoviePlayback()) {
            Date endTime = currentEvent.endTime;
            if (endTime != null && endTime.after(new Date())) {
                return;
            }
            currentEvent.setSeenPercent(100.0F * f);
            if (currentEvent.length != 0) {
                DatabaseHelper database = AppController.getInstanceWithContext(this).database;
                EpgEvent2 movie = currentEvent;
                database.saveMovieProgress(movie.serviceRefFile, movie.length, f);
            }
            AppController.getInstanceWithContext(this).runDeferred(null, "MOVIE_LOCATION_CURSOR_REFRESH");
        }
    }

    /**
     * In picture-in-picture, the engine is resized to the new window, converting the dp sizes to
     * pixels.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Objects.toString(newConfig);
        if (BasePlayerActivity.inPictureInPicture) {
            AbstractPlaybackEngine player = this.player;
            if (player != null) {
                player.setVideoSize(AppController.dpToPx(newConfig.screenWidthDp),
                                    AppController.dpToPx(newConfig.screenHeightDp));
            }
        }
    }

    /**
     * Builds a broadcast with action media_control that carries control_type. The type also serves
     * as the request code, so each action keeps its own PendingIntent. FLAG_IMMUTABLE is added
     * from API 31, where a mutability flag is required.
     */
    public final PendingIntent createPipActionIntent(final int controlType) {
        final Intent controlIntent = new Intent("media_control").putExtra("control_type",
                                                                           controlType);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 31) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(this, controlType, controlIntent, flags);
    }

    /**
     * Builds the player screen. A play deep link, with segments play/ref/movie flag/file/title and
     * ';' standing for '/', sets up the event: a movie from the movies table, or a live service
     * behind a PIN check for protected bouquets; an external player choice hands off and returns.
     * Then the info bar is drawn, the stream starts or a stream/transcode choice is asked, and
     * timers, help overlays, buttons, wake locks and the media session are set up.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppController.getInstanceWithContext(this);
        TvHelper.getInstance(this);

        AppController.log("TVVideoActivity start", false, false, false);
        initialized = false;

        AppController.getInstanceWithContext(this).hideSystemUi(this);

        activityVisible = true;
        defaultVolumeApplied = false;

        // Listen for state
        AppController.getInstanceWithContext(this).addListenerUnique(this);

        TvHelper.getInstance(this).applyTheme(this);

        // Change channels with left/right or up/down?
        changeChannelsUp = ProfilePreferences.getInstanceFor(this).getString2("change_channels", "right")
                                             .equals("up");

        // Stop all tasks
        TaskManager2.getInstance(this).cancelAll();

        // Change to preferred display mode
        try {
            String format = ProfilePreferences.getInstanceFor(this).getString2("defaultDisplayMode",
                                                                               "-1");
            // A preference that is not a number throws here and is caught, leaving the display
            // mode unchanged.
            int iConv = Integer.parseInt(format);
            setRefreshRate(iConv);
        } catch (Exception e) {
        }

        Intent intent = getIntent();
        if (intent != null && getIntent().getData() != null) {
            List<String> pathSegments = getIntent().getData().getPathSegments();
            boolean startFound = false;
            if (pathSegments.size() >= 2) {
                if (TextUtils.equals(pathSegments.get(0), "play")) {
                    startFound = true;
                }
            }

            if (startFound) {
                final String serviceref = pathSegments.get(1).replace(";", "/");

                boolean movie = false;
                // The movie flag is read only when all five segments are present; shorter links
                // play the service.
                if (pathSegments.size() >= 5) {
                    if ("1".equals(pathSegments.get(2))) {
                        movie = true;
                    }
                }

                EpgEvent2 newEvent = new EpgEvent2();
                setCurrentEvent(newEvent);
                currentEvent = newEvent;

                // Get servicename of service
                Service2 svc = AppController.getInstanceWithContext(this)
                                            .findChannel(null, serviceref);
                if (svc != null) {
                    AppController.log("Svc to play: " + svc.path, false, false, false);
                    currentEvent.setTitle("");
                    currentEvent.setServiceRef(serviceref);
                    currentEvent.setServiceName(svc.path);
                }

                // Check bouquet
                bouquetRef = AppController.getInstanceWithContext(this)
                                          .findBouquetOfService(serviceref, true).title;

                // Play movie
                if (movie) {
                    final String file = pathSegments.get(3).replace(";", "/");
                    final String title = pathSegments.get(4);
                    AppController.log("WatchNext/Recommendations: Movie to play: " + serviceref + "/" + file + "/"
                                      + title, false, false, false);

                    currentEvent.file = file;
                    currentEvent.movie = true;

                    // Get movie from local db
                    {
                        EpgEvent2 evt = null;
                        // The file is escaped with escapeQuotes inside the selection string, and
                        // only the first matching row builds the event.
                        Cursor cursor = AppController.getInstanceWithContext(this).database.database.query("movies",
                                                                                                null,
                                                                                                "file = \"" + DatabaseHelper.escapeQuotes(file) + "\"",
                                                                                                null,
                                                                                                null,
                                                                                                null,
                                                                                                null,
                                                                                                null);
                        try {
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                evt = new EpgEvent2();
                                evt.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                                evt.setServiceRef(cursor.getString(cursor.getColumnIndexOrThrow("serviceref")));
                                evt.setServiceName(cursor.getString(cursor.getColumnIndexOrThrow("servicename")));
                                evt.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                                evt.setDescriptionExtended(cursor.getString(cursor.getColumnIndexOrThrow("descriptionext")));
                                evt.file = cursor.getString(cursor.getColumnIndexOrThrow("file"));
                                evt.size = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
                                evt.serviceRefFile = cursor.getString(cursor.getColumnIndexOrThrow("servicereffile"));
                                evt.length = cursor.getInt(cursor.getColumnIndexOrThrow("length"));
                                evt.finishLoading();
                                evt.setLocation(cursor.getString(cursor.getColumnIndexOrThrow("location")));
                                try {
                                    evt.setTime(DatabaseHelper.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("time"))));
                                } catch (ParseException ignore) {
                                }

                                // Set seen from db
                                Integer seen = cursor.getInt(cursor.getColumnIndexOrThrow("seen"));
                                if (seen != null)
                                    evt.setSeen(seen);
                                Float pos = cursor.getFloat(cursor.getColumnIndexOrThrow("seenpercent"));
                                if (pos != null)
                                    evt.setSeenPercent(pos);

                                break;
                            }
                        } finally {
                            cursor.close();
                        }
                        currentEvent = evt;
                        // Without a movie row, onCreate returns before anything is streamed.
                        if (currentEvent == null)
                            return;
                        currentEvent2 = evt;
                    }
                } else {
                    AppController.log("WatchNext/Recommendations: Svc to play: " + serviceref, false, false, false);
                    // Check if service is protected and not unlocked
                    final Set<String> strSet2 = ProfilePreferences.getInstance().getStringSet2("protected_bqs", new HashSet<String>());
                    final Set<String> strSet2Temp = ProfilePreferences.getInstance().getStringSet2("unlocked_bqs", new HashSet<String>());

                    final String bouquetId = AppController.getInstanceWithContext(this).getBouquetByName(bouquetRef) != null ? AppController.getInstanceWithContext(this).getBouquetByName(bouquetRef).id : "";
                    // A protected bouquet that is not yet unlocked shows the PIN dialog with
                    // pinIndex 5 and returns. PIN_SUCCESS with value 5 then calls startStream and
                    // records the bouquet as unlocked.
                    if (strSet2.contains(bouquetId) && !strSet2Temp.contains(bouquetId)) {
                        PasswordDialog d4 = new PasswordDialog();
                        d4.mode = 2;
                        d4.pinIndex = 5;
                        d4.activity = this;
                        try {
                            d4.show(getFragmentManager(), "fragment_change_pin_dialog");
                        } catch (Exception ignore) {}
                        return;
                    }
                }

                String pPackage = getPlayerPackage(this, currentEvent);
                // Same package rule as startPlayer: anything but null, EXO or SOFTWARE goes to an
                // external app.
                if (pPackage != null && !"EXO".equals(pPackage) && !"SOFTWARE".equals(pPackage)) {
                    startExternalPlayer(this, currentEvent, pPackage);
                    return;
                }

            }

        }

        // Blank titles, and titles of five asterisks, are shown as no_details.
        if (currentEvent != null && (currentEvent.getTitle() == null || currentEvent.getTitle().length() == 0
                || currentEvent.getTitle().equals("*****"))) {
            currentEvent.setTitle(getString(R.string.no_details));
        }

        transcodingEnabled = ProfilePreferences.getInstanceFor(this).getBoolean2("transcoding_enabled", false);
        final int transcodingBehaviour = ProfilePreferences.getInstanceFor(this)
                                                           .getIntValue(0, "transcoding_behaviour");

        AppController.log("refreshBottomBar start", false, false, false);
        showEventInfo(currentEvent);
        AppController.log("refreshBottomBar end", false, false, false);

        // Ask whether to stream or transcode
        if (transcodingEnabled && transcodingBehaviour == 1) {
            MessageDialogFragment.showWithOptionalButtons(this,
                                                          R.string.stream_or_transcode,
                                                          R.string.stream_or_transcode_msg,
                                                          R.string.stream_or_transcode_stream,
                                                          null,
                                                          R.string.stream_or_transcode_transcode,
                                                          new DialogActionListener(this, 6));

        } else {
            startStream();
        }

        // Enable sleep timers etc.
        final String value = ProfilePreferences.getInstanceFor(this).getString2("sleeptimer", "");
        final String value_manual = ProfilePreferences.getInstanceFor(this).getString2("sleeptimer_manual", "");
        // busy becomes true when sleeptimer holds a value other than empty or "0", or
        // sleeptimer_manual is non-empty.
        if (!(value.length() > 0 && !"0".equals(value)) && !(value_manual.length() > 0)) {
            busy = false;
        } else {
            busy = true;
        }

        // Background timer
        try {
            if (refreshTimer != null)
                refreshTimer.cancel();
            refreshTimer = new Timer();
            ActivityTimerTask clockTimerTask = new ActivityTimerTask(this, 0);
            // Example: at 20:15:42 this gives 60 - 42 + 1 = 19 s, so ticks fall one second after
            // each full minute. A seconds value of 61 gives 0, which the guard below turns into 60
            // s.
            int sec =
                    60 - (new Date()).getSeconds() + 1;    // Calculate seconds before next full minute
            int delay = sec * 1000; // millis from seconds
            if (delay <= 0)
                delay = 60 * 1000;
            refreshTimer.schedule(clockTimerTask, delay, 60 * 1000L); // Repeat one timer every minute
        } catch (Exception e) {
            AppController.log("Timer exception: " + e.toString(), false, false, false);
        }

        // The key help overlay shows once (help_osd_v9); the favourite hint shows once on a later
        // start, since it sits in the else branch.
        if (!ProfilePreferences.getInstanceFor(this).getBoolean2("help_osd_v9", false)) {
            ProfilePreferences.getInstanceFor(this).putBoolean("help_osd_v9", true);

            final boolean changeUp = changeChannelsUp;
            final int up = ProfilePreferences.getInstanceFor(this).getIntValue(0, "button_up");
            final int up_long = ProfilePreferences.getInstanceFor(this).getIntValue(2, "button_long_up");
            final int down = ProfilePreferences.getInstanceFor(this).getIntValue(1, "button_down");
            final int down_long = ProfilePreferences.getInstanceFor(this).getIntValue(3, "button_long_down");
            final int right = ProfilePreferences.getInstanceFor(this).getIntValue(0, "button_right");
            final int right_long = ProfilePreferences.getInstanceFor(this).getIntValue(2, "button_long_right");
            final int left = ProfilePreferences.getInstanceFor(this).getIntValue(1, "button_left");
            final int left_long = ProfilePreferences.getInstanceFor(this).getIntValue(3, "button_long_left");

            final ImageView image = (ImageView) findViewById(R.id.imageViewHelp);
            final View layout = findViewById(R.id.layoutHelp);
            image.setVisibility(View.VISIBLE);
            image.bringToFront();
            layout.setVisibility(View.VISIBLE);
            layout.bringToFront();
            image.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.osd_help, getTheme()));

            final TextView top = (TextView) findViewById(R.id.textViewHelpTop);
            final TextView top_long = (TextView) findViewById(R.id.textViewHelpTopLong);
            final TextView bottom = (TextView) findViewById(R.id.textViewHelpBottom);
            final TextView bottom_long = (TextView) findViewById(R.id.textViewHelpBottomLong);
            final TextView right_ = (TextView) findViewById(R.id.textViewHelpRight);
            final TextView right_long_ = (TextView) findViewById(R.id.textViewHelpRightLong);
            final TextView left_ = (TextView) findViewById(R.id.textViewHelpLeft);
            final TextView left_long_ = (TextView) findViewById(R.id.textViewHelpLeftLong);

            // With changeUp, up and down are the channel keys and left and right show their
            // assigned actions with long-press lines; otherwise it is the reverse.
            if (changeUp) {
                top_long.setVisibility(View.GONE);
                bottom_long.setVisibility(View.GONE);
                left_long_.setVisibility(View.VISIBLE);
                right_long_.setVisibility(View.VISIBLE);

                bottom.setText(R.string.help_channel_prev);
                top.setText(R.string.help_channel_next);

                right_.setText(helpStringRes(right));
                right_long_.setText(getResources().getString(R.string.help_long) + ": " + getResources().getString(helpStringRes(right_long)));

                left_.setText(helpStringRes(left));
                left_long_.setText(getResources().getString(R.string.help_long) + ": " + getResources().getString(helpStringRes(left_long)));
            } else {
                top_long.setVisibility(View.VISIBLE);
                bottom_long.setVisibility(View.VISIBLE);
                left_long_.setVisibility(View.GONE);
                right_long_.setVisibility(View.GONE);

                left_.setText(R.string.help_channel_prev);
                right_.setText(R.string.help_channel_next);

                top.setText(helpStringRes(up));
                top_long.setText(getResources().getString(R.string.help_long) + ": " + getResources().getString(helpStringRes(up_long)));

                bottom.setText(helpStringRes(down));
                bottom_long.setText(getResources().getString(R.string.help_long) + ": " + getResources().getString(helpStringRes(down_long)));
            }

            final Timer t = new Timer();
            // HelpOverlayTask first runs after 7 s and then every 5 s, and it is given the timer.
            t.schedule(new HelpOverlayTask(this, image, layout, t), 7000, 5000);
        } else if (!ProfilePreferences.getInstanceFor(this).getBoolean2("favorite_hint", false)) {
            ProfilePreferences.getInstanceFor(this).putBoolean("favorite_hint", true);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.favorite_hint_title);
            builder.setMessage(R.string.favorite_hint_msg);
            builder.setPositiveButton(R.string.ok, null);
            try {
                builder.create().show();
            } catch (Exception e) {
            }
        }

        final ImageButton sp = (ImageButton) findViewById(R.id.imageButtonServicePrev);
        sp.setOnClickListener(new TimelineActionListener(this, 0));
        final ImageButton sn = (ImageButton) findViewById(R.id.imageButtonServiceNext);
        sn.setOnClickListener(new TimelineActionListener(this, 1));

        // FragmentNavigator loads the bouquet only when there is an event that has not finished.
        if (currentEvent != null && !currentEvent.isFinished()) {
            FragmentNavigator fn = FragmentNavigator.getInstance();
            fn.loadBouquet(this, bouquetRef);
        }

        // Acquire locks
        AppController.getInstanceWithContext(this).acquireWakeLocks(getApplicationContext(),
                                                                    false,
                                                                    true);

        // The media session is created on API 21 and later when use_voice is on or speech
        // recognition is available.
        if ((ProfilePreferences.getInstanceFor(this).getBoolean2("use_voice", true) || isVoiceSupported()) && Build.VERSION.SDK_INT >= 21) {
            AppController.log("MediaSession TV: Create", false, false, false);

            mediaSession = new MediaSessionCompat(this, BasePlayerActivity.class.getSimpleName(), null, null);
            mediaSession.setCallback(new MediaSessionCallback(this, 2), null);
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            updateMediaSession(true);
            mediaSession.setActive(true);
        }
        // Passing currentEvent2 to setCurrentEvent copies it into currentEvent unless that already
        // has the same service ref.
        setCurrentEvent(currentEvent2);

        if (needsRestart) {
            needsRestart = false;
            scheduleZap(0);
        }
    }

	public Date lastDate = new Date();


	public static boolean externalLaunched;
	public static boolean restartPending;

	/**
	 * Set in onDestroy.
	 */
	public boolean destroyed;
	/**
	 * While true, onKeyDown ignores keys unless an HbbTV page is up; BOUQUET_SELECTED clears it.
	 */
	public boolean inputLocked;
	/**
	 * Set when STOP_PIP carries a value. onDestroy then keeps timeshift running and
	 * TimeshiftManager's instance in place, and resets the flag.
	 */
	public static boolean keepPlayerAlive;

	/**
	 * Tears down listeners, overlays, timers and the media session and saves the last channel
	 * path. Timeshift stops unless keepPlayerAlive or focusedGroup is set, and TimeshiftManager's
	 * static instance is dropped unless keepPlayerAlive is set.
	 */
	@Override
	public final void onDestroy() {
		activityVisible = false;
		this.updateMediaSession(false);

		AppController.getInstanceWithContext(this).removePropertyChangeListener(this);

		detailsVisible = false;
		destroyed = true;
		FragmentNavigator.detailsOverlayShown = false;
		FragmentNavigator.getInstance().bouquetAdapter = null;
		activityRef = null;
		FragmentNavigator.getInstance().removeChannelList(this);
		try {
			// A manual sleep timer is cleared when the screen closes.
			ProfilePreferences.getInstanceFor(this).putString("sleeptimer_manual", "");

			if (refreshTimer != null)
				refreshTimer.cancel();
			if (clockTimer != null) {
				clockTimer.cancel();
			}

		} catch (Exception e) {
			// Ignore
		}

		// Stop timeshift unless the player should stay alive
		if (!focusedGroup && !keepPlayerAlive) {
			TimeshiftManager.getInstance(this).stopTimeshift();

		}

		if (currentEvent2 != null)
			ProfilePreferences.getInstanceFor(this).putString("last_channel", currentEvent2.getPath());

		activityVisible = false;
		IdQueue.drainPendingIds();

		if (mediaSession != null) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
				mediaSession.release();
			mediaSession = null;
		}

		if (!keepPlayerAlive) {
			TimeshiftManager timeshiftManager = TimeshiftManager.instance;
			if (timeshiftManager != null) {
				// The manager's context is set to null before the static instance is cleared, so
				// it no longer refers to this activity.
				timeshiftManager.context = null;
				TimeshiftManager.instance = null;
			}

		} else {
			keepPlayerAlive = false;
		}

		IdQueue.drainPendingIds();
		EpgManager.getInstance(this).stopped = true;

		super.onDestroy();

	}

	/**
	 * Dispatches remote keys by state. An HbbTV page, locked input and open settings screens pass
	 * them on. Then come the audio-delay and speed panels; normal viewing with digits,
	 * hold-to-repeat up and down, zap or seek keys; and the timeline. Shared keys follow:
	 * play/pause, seek, colour buttons mapped to handleAction, OK or info for the bottom bar, and
	 * back closing layers in order. Unhandled keys reach the superclass, and exceptions are
	 * logged.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (activeOverlay != null)
				return super.onKeyDown(keyCode, event);

			if (inputLocked)
				return false;

			AppController.log("KeyDown: " + keyCode, false, false, false);
			fullscreen = true;

			if (initialized) {
				AppController.log("KeyDown: settingsOpened" + keyCode, false, false, false);
				return super.onKeyDown(keyCode, event);
			}

			// Keys are swallowed while PiP stops, or while controls and teletext are both up.
			if (pipStopping || (this.isControlsShown() && this.isTeletextAvailable())) {
				AppController.log("KeyDown: Skipped " + pipStopping, false, false, false);
				return true;
			}

			if (lastKey == null || lastKey != keyCode) {
				this.lastKey = keyCode;
				AppController.log("Key: lastKeyDown" + lastKey, false, false, false);
			}

			final LinearLayout detailsLayout = (LinearLayout) findViewById(R.id.detailsLayout);
			final LinearLayout progressLayout = (LinearLayout) findViewById(R.id.progressBarLayout);

			TableRow helpLayout = (TableRow) findViewById(R.id.tableRowHelp);

			boolean detailActive = detailsLayout.getVisibility() == View.VISIBLE;

			if (isSettingsVisible() && player != null) {
				AppController.log("KeyDown: SettingsLayoutVisible", false, false, false);

				// settingsShown is the audio-delay panel: OK toggles the focused default checkbox,
				// back saves the checked defaults, and left and right step through the offset
				// list.
				if (settingsShown) {

					if (isPipNavigationUp(keyCode, currentEvent2, true))
						return false;

					if (isPipNavigationDown(keyCode, currentEvent2, true))
						return false;

					if (BasePlayerActivity.isMediaKey(keyCode)) {
						CheckBox checkBoxDefault = (CheckBox) findViewById(R.id.checkboxDefault);
						if (checkBoxDefault.hasFocus())
							checkBoxDefault.setChecked(!checkBoxDefault.isChecked());

						CheckBox checkBoxDefaultChannel = (CheckBox) findViewById(R.id.checkboxDefaultChannel);
						if (checkBoxDefaultChannel.hasFocus())
							checkBoxDefaultChannel.setChecked(!checkBoxDefaultChannel.isChecked());

						return false;
					}

					if (BasePlayerActivity.isBackKey(keyCode)) {
						CheckBox checkBoxDefault = (CheckBox) findViewById(R.id.checkboxDefault);

						if (checkBoxDefault.isChecked()) {
							// save the default delay for all channels
							ProfilePreferences.getInstanceFor(this).putInt((int) (this.player.getAudioDelay() / 1000), "audio_delay_global");
							checkBoxDefault.setChecked(false);

						}

						CheckBox checkBoxDefaultChannel = (CheckBox) findViewById(R.id.checkboxDefaultChannel);

						if (checkBoxDefaultChannel.isChecked()) {
							// save the default delay for this channel
							this.saveVideoHeight((int) (this.player.getAudioDelay() / 1000));
							checkBoxDefaultChannel.setChecked(false);

						} else {
							this.saveVideoHeight(-1);
						}

						this.hideSettings();
						this.showProgressBar(true, false, false);
						return false;
					}

					int index = 0;

					if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						index = this.findDelayIndex((int) (this.player.getAudioDelay() / 1000), 1);
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						index = this.findDelayIndex((int) (this.player.getAudioDelay() / 1000), -1);
					}

					// Example: at the last list entry, right gives index = size, which fails this
					// check and leaves the delay unchanged.
					if (index >= 0 && index < AppController.getInstanceWithContext(this).buildOffsetList().size()) {
						int val = this.getDelayAt(index);

						this.player.setAudioDelay(val * 1000);
						this.setAudioDelay(val * 1000);

						TextView speedText = (TextView) findViewById(R.id.textViewSettingValue);
						speedText.setText(val + " ms");

					}
				} else if (settingsSubMode) {

					// Playback speed panel: steps of 0.25 up to 1.5x and 0.5 above, accepted when
					// greater than 0 and at most 5. Example: from 1.5, right gives 2.0 and left
					// gives 1.25; from 2.0, left gives 1.5.
					float factor = this.player.getRate();

					if (BasePlayerActivity.isBackKey(keyCode) || BasePlayerActivity.isMediaKey(keyCode)) {
						this.hideSettings();
						this.showProgressBar(true, false, false);
						return false;
					}

					if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						if (factor < 1.5f)
							factor += 0.25f;
						else
							factor += 0.5f;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						if (factor <= 1.5f)
							factor -= 0.25f;
						else
							factor -= 0.5f;
					}

					if (factor > 0 && factor <= 5) {
						this.player.setRate(factor);

						TextView speedText = (TextView) findViewById(R.id.textViewSettingValue);
						speedText.setText(factor + "x");
					}

				}

			} else if (!detailActive && !detailsVisible) {
				// OK during channel-number entry zaps to the typed number.
				if (BasePlayerActivity.isMediaKey(keyCode) && channelNumberVisible) {
					this.applyPosition(this.parseChannelNumber());
					this.hideChannelNumber();
					return true;
				}

				// Digits start or extend channel-number entry, except on protected events.
				if (PlayerBaseActivity.isDigitKey(keyCode) && currentEvent2 != null && !currentEvent2.isProtected()) {
					this.appendChannelDigit(keyCode);
					return true;
				}

				if (this.isPipNavigationUp(keyCode, currentEvent2, false) && !FragmentNavigator.isAnyFragmentShown()) {

					// The first down event stores the time. A repeat arriving more than 0.8 s
					// later runs the long-press action at once, and the navigate call resets the
					// hold so onKeyUp does not act again.
					if (keyHoldState == 0) {
						keyDownTime = new Date().getTime();
						keyHoldState = 1;

					} else {
						// Key is still down don't handle onKeyDown events anymore
						long keyUpTime = new Date().getTime();
						double timeDiff = keyUpTime - keyDownTime;
						timeDiff /= 1000;

						if (timeDiff > 0.8) {
							this.navigateUp(true);
						}
					}

					return false;

				} else if (this.isPipNavigationDown(keyCode, currentEvent2, false) && !FragmentNavigator.isAnyFragmentShown()) {

					if (keyHoldState == 0) {
						keyDownTime = new Date().getTime();
						keyHoldState = 2;

					} else {
						// Key is still down don't handle onKeyDown events anymore
						long keyUpTime = new Date().getTime();
						double timeDiff = keyUpTime - keyDownTime;
						timeDiff /= 1000;
						if (timeDiff > 0.8) {
							this.navigateDown(true);
						}
					}

					return false;
				}

				if (null != currentEvent2 && !currentEvent2.isProtected()) {
					this.hideChannelNumber();
					if (isChannelUpKey(keyCode) || isChannelDownKey(keyCode) || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_BUTTON_L1 || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
						// Zap keys change channel unless timeshift or focusedGroup is active. With
						// a fragment shown, only the media fast-forward and rewind keys zap, and
						// L1 and L2 are never used for zapping. Under timeshift the same keys seek
						// by the record_jump step.
						if (!(TimeshiftManager.getInstance(this).recording || focusedGroup) || FragmentNavigator.isAnyFragmentShown()) {
							if (isChannelUpKey(keyCode) || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
								if ((FragmentNavigator.isAnyFragmentShown() && keyCode != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) || keyCode == KeyEvent.KEYCODE_BUTTON_L1)
									return false;

								this.showControls();
								return true;
							} else if (isChannelDownKey(keyCode) || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
								if ((FragmentNavigator.isAnyFragmentShown() && keyCode != KeyEvent.KEYCODE_MEDIA_REWIND) || keyCode == KeyEvent.KEYCODE_BUTTON_L2)
									return false;

								this.hideControls();
								return true;
							}
						} else {
							if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || isChannelUpKey(keyCode) || keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
								this.seekBy(getSeekStep(0));
							} else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || isChannelDownKey(keyCode) || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
								this.seekBy(getSeekStep(0) * -1);
							} else {
								showStopTimeshiftDialog(keyCode, event, null, -1);
							}
						}
					}

				} else {
					// For a protected or missing event, right, fast-forward and L1 seek forward,
					// and left, rewind and L2 seek back, instead of zapping.
					if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
						if ((FragmentNavigator.isAnyFragmentShown() && keyCode != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD && keyCode != KeyEvent.KEYCODE_BUTTON_L1))
							return false;

						this.seekBy(getSeekStep(0));
						return true;

					} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
						if ((FragmentNavigator.isAnyFragmentShown() && keyCode != KeyEvent.KEYCODE_MEDIA_REWIND && keyCode != KeyEvent.KEYCODE_BUTTON_L2))
							return false;

						this.seekBy(getSeekStep(0) * -1);
						return true;
					}

				}

			} else if (detailsVisible && !FragmentNavigator.detailsOverlayShown && this.timelineView != null) {
				// While the timeline menu is open (hasTimer), only down or back act, and both
				// close the menu.
				if (this.hasTimer) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || BasePlayerActivity.isBackKey(keyCode)) {
						this.hideTimelineMenu();
						return true;

					} else {
						return false;
					}
				}

				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
					this.hideTimelineMenu();

				if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_GUIDE) {
					AppController.getInstanceWithContext(this).runDeferred(null, "TIMELINE_ACTIVATE_MENU");
					return true;
				}

				this.hideChannelNumber();

				// The selected event is shared with ProgramDetailsFragment before the key is
				// handled.
				ProgramDetailsFragment.sharedEvent = this.timelineView.getSelectedEvent();
				if (handleTimelineKey(this.timelineView, keyCode))
					return true;

				// OK opens the full details overlay for the timeline's selected event.
				if (BasePlayerActivity.isMediaKey(keyCode)) {
					DreamTimelineTVView.hasTouched = true;
					FragmentNavigator.getInstance().showDetailsOverlayFull(this, R.id.mainLayout, timelineView.getSelectedEvent(), true, true, false, false, null, false, false);

					return true;

				} else if (BasePlayerActivity.isBackKey(keyCode)) {
					this.hideTimelineHelp();
					return true;
				}

			} else {
				AppController.log("Ignoring because detailsvisible " + detailsVisible + "/" + FragmentNavigator.detailsOverlayShown + "/" + detailActive, false, false, false);

			}

			// Play and pause keys toggle through getSavedVolume, and the attached controls update
			// their play icon.
			if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
				this.hideChannelNumber();
				boolean pausing = this.getSavedVolume();
				if (activityRef != null && activityRef.get() != null) {
					((PlaybackFragment) activityRef.get()).updatePlayPauseIcon(pausing);
				}

				return true;
			} else if (this.handleSeekKey(keyCode)) {
				// OK, key handled
				return true;

			} else if (keyCode == KeyEvent.KEYCODE_PROG_BLUE || keyCode == KeyEvent.KEYCODE_BUTTON_X) {
				// Colour keys map to handleAction codes stored as strings, by default blue 2, red
				// 5, yellow 6 and green 3; a non-numeric value throws and is caught below.
				this.handleAction(Integer.parseInt(ProfilePreferences.getInstanceFor(this).getString2("button_blue", "2")));
				return true;

			} else if (keyCode == KeyEvent.KEYCODE_PROG_RED) {
				this.handleAction(Integer.parseInt(ProfilePreferences.getInstanceFor(this).getString2("button_red", "5")));
				return true;

			} else if (keyCode == KeyEvent.KEYCODE_PROG_YELLOW) {
				this.handleAction(Integer.parseInt(ProfilePreferences.getInstanceFor(this).getString2("button_yellow", "6")));
				return true;

			} else if (keyCode == KeyEvent.KEYCODE_PROG_GREEN) {
				this.handleAction(Integer.parseInt(ProfilePreferences.getInstanceFor(this).getString2("button_green", "3")));
				return true;

			} else if ((BasePlayerActivity.isMediaKey(keyCode) || keyCode == KeyEvent.KEYCODE_INFO) && currentEvent2 != null) {
				this.hideChannelNumber();
				if (FragmentNavigator.detailsOverlayShown)
					return false;

				if (settingsShown || settingsSubMode) {
					this.releasePlayer();
					return true;

				} else {
					if (FragmentNavigator.isAnyFragmentShown())
						return false;

					TimeshiftManager timeshiftManager = TimeshiftManager.getInstance(this);
					// A paused timeshift, or focusedGroup, resumes on OK instead of opening the
					// bar.
					boolean isTimeshift = timeshiftManager.recording && timeshiftManager.paused;
					if (isTimeshift || focusedGroup) {
						if (!this.player.isPlaying()) {
							this.togglePlayPause();
							return true;
						}
					}

					if (pipStopping)
						return true;

					this.showIntermediateBottomBar();
				}

				return true;

			} else if (BasePlayerActivity.isBackKey(keyCode)) {
				// Back closes the topmost layer first: main rows, channel number, details overlay,
				// settings, the details row, then the progress bar; only after that does it ask
				// about timeshift or closing.
				if (FragmentNavigator.mainRowsShown) {
					refreshSettingsDisplay();
					return true;

				} else if (channelNumberVisible) {
					this.hideChannelNumber();
					return true;

				} else if (FragmentNavigator.detailsOverlayShown) {
					FragmentNavigator.getInstance().removeDetailsOverlay(this, R.id.mainLayout);
					if (FragmentNavigator.channelListShown) {
						try {
							Thread.sleep(500);

						} catch (InterruptedException ex) {
						}

					}

					return true;
				}

				if (settingsShown || settingsSubMode) {
					this.releasePlayer();
					return true;
				}

				if (detailsLayout.getVisibility() == View.VISIBLE) {
					detailsLayout.setVisibility(LinearLayout.GONE);
					helpLayout.setVisibility(LinearLayout.GONE);
					return true;
				}

				if (progressLayout.getVisibility() == View.VISIBLE) {
					detailsLayout.setVisibility(LinearLayout.GONE);
					findViewById(R.id.buttonBarLayoutServices).setVisibility(LinearLayout.GONE);
					bottomBarVisible = false;
					progressLayout.setVisibility(LinearLayout.GONE);
					helpLayout.setVisibility(LinearLayout.GONE);

					return true;
				}

				TimeshiftManager timeshiftManager = TimeshiftManager.getInstance(this);
				if (timeshiftManager.recording || focusedGroup) {
					this.showStopTimeshiftDialog(keyCode, event, null, -1);
					return true;

				} else {
					// ask_close_video asks before closing. Without it, an open second player is
					// stopped, and the superclass then handles back.
					if (ProfilePreferences.getInstanceFor(this).getBoolean2("ask_close_video", false))
						MessageDialogFragment.showWithOptionalButtons(this, R.string.close, R.string.ask_close_video_question, R.string.ok, R.string.cancel, null, new DialogActionListener(this, 7));
					else if (fallbackPlayer != null)
						this.stopPip();

				}

			} else {
				AppController.log("Unknown key pressed: " + keyCode, false, false, false);
			}

			AppController.log("Key pressed: " + keyCode, false, false, false);

		} catch (Exception e) {
			AppController.logException("Exception: onKeyDown ", e);
		}

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Ends a hold on the up or down navigation keys. If a navigate call did not already run
	 * (fallbackUsed is false), the press counts as long when timeDiff exceeds 0.8 s. Then the hold
	 * state is reset and, with a sleep timer, lastDate records the key.
	 */
	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		if (activeOverlay != null)
			return super.onKeyUp(keyCode, event);

		if (initialized) {
			AppController.log("KeyUp: settingsOpened" + keyCode, false, false, false);
			return super.onKeyUp(keyCode, event);
		}

		if (keyHoldState == 1 && !fallbackUsed) {
			double timeDiff = 0;
			if (keyDownTime != 0) {
				long keyUpTime = android.support.v4.media.g_2.c();

				timeDiff = keyUpTime - keyDownTime;
				timeDiff /= 1000;
			}

			this.navigateUp(timeDiff > 0.8);

		} else if (keyHoldState == 2 && !fallbackUsed) {
			double timeDiff = 0;
			if (keyDownTime != 0) {
				long keyUpTime = android.support.v4.media.g_2.c();
				timeDiff = keyUpTime - keyDownTime;
				timeDiff /= 1000;
			}
			this.navigateDown(timeDiff > 0.8);
		}
		fallbackUsed = false;
		keyHoldState = 0;
		keyDownTime = 0;
		lastKey = null;

		if (busy)
			lastDate = new Date();

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Does nothing more in PiP. Otherwise, unless initialized is set, it removes the controls,
	 * channel list and timeline and deactivates the media session.
	 */
	@Override
	public final void onPause() {
		super.onPause();
		if (isInPipMode()) {
			AppController.log("Ignoring onPause() as in PiP mode", false, false, false);
			return;
		}
		activityVisible = false;

		if (initialized)
			return;

		AppController.log("Removing playback controls", false, false, false);
		refreshSettingsDisplay();

		FragmentNavigator.getInstance().removeChannelList(this);
		FragmentNavigator.getInstance().bouquetAdapter = null;

		hideTimelineHelp();

		if (mediaSession != null) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
				mediaSession.setActive(false);

		}

		if (currentEvent2 != null) {
			boolean stoppedProtected = ProfilePreferences.getInstanceFor(this).getBoolean2("watchnext_ignore_protected", true);
			boolean protectedVideo = currentEvent2.isProtected();

			if (!protectedVideo) {
				Bouquet bq = AppController.getInstanceWithContext(this).getBouquetByName(bouquetRef);
				if (bq != null && stoppedProtected && ProfilePreferences.getInstance().getStringSet2("protected_bqs", new HashSet<String>()).contains(bq.id))
					protectedVideo = true;

			} else if (stoppedProtected) {
				protectedVideo = ProfilePreferences.getInstance().getStringSet2("protected_dirs", new HashSet<String>()).contains(currentEvent2.getPath());
			}
		}

	}

	/**
	 * Request code 0 is reported as PERMISSION_WRITE_RESULT, and propertyChange starts timeshift
	 * when it was granted.
	 */
	@Override
	public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 0) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				AppController.getInstanceWithContext(this).runDeferred(Boolean.TRUE, "PERMISSION_WRITE_RESULT");
			else
				AppController.getInstanceWithContext(this).runDeferred(Boolean.FALSE, "PERMISSION_WRITE_RESULT");
		}
	}

	/**
	 * Cancels queued tasks, hides the system UI, restarts the stream once after an external
	 * launch, and reactivates the media session.
	 */
	@Override
	public final void onResume() {
		this.locked = false;
		super.onResume();
		TaskManager2.getInstance(this).cancelAll();

		AppController.getInstanceWithContext(this).hideSystemUi(this);

		if (externalLaunched) {
			PlaybackFragment.sPlayerVisible = false;
			startStream();
			externalLaunched = false;
		}

		if (mediaSession != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
			mediaSession.setActive(true);

	}

	/**
	 * A tap outside the details overlay and teletext steps the bottom bar: a visible bar switches
	 * to the intermediate bar, shown controls get the progress bar, otherwise the services buttons
	 * and progress bar appear. With the timeline open, the tap is consumed without action.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && !FragmentNavigator.detailsOverlayShown && !teletextVisible) {
			if (detailsVisible) {
				if (event.getAction() != MotionEvent.ACTION_DOWN || timelineView == null) {
					event.getAction();
				}

			} else {
				if (bottomBarVisible) {
					this.showIntermediateBottomBar();
					bottomBarVisible = !bottomBarVisible;

				} else if (this.isControlsShown()) {
					this.showProgressBar(true, false, false);
					bottomBarVisible = !bottomBarVisible;

				} else {
					findViewById(R.id.buttonBarLayoutServices).setVisibility(LinearLayout.VISIBLE);
					this.showProgressBar(true, false, false);
					bottomBarVisible = !bottomBarVisible;
				}

			}

			return true;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Leaving the app during timeshift enters PiP when auto_pip is on. The && chain calls
	 * enterPipMode only when the earlier tests pass, and the hint toast shows only the first time.
	 */
	@Override
	public final void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (ProfilePreferences.getInstanceFor(this).getBoolean2("auto_pip", true)
				&& canEnterPip() && !initialized
				&& enterPipMode()
				&& !ProfilePreferences.getInstanceFor(this).getBoolean2("system_pip_hint_shown", false)) {
			ProfilePreferences.getInstanceFor(this).putBoolean("system_pip_hint_shown", true);
			AppController.getInstanceWithContext(this).showStyledToast(
					this, Toast.LENGTH_LONG,
					R.color.tv_brand_blue_darker,
					this.getString(R.string.auto_pip_hint));
		}
	}

	public ViewController viewController;
	public int pendingChannelNumber;
	public boolean menuShown = false;
	public boolean downArrowShown = false;
	public final HashMap stateMap = new HashMap<>();

	/**
	 * Reacts to AppController's named events by name. View work for many of them is posted through
	 * runOnUiThread, with numbered TvEventRunnable or PropertyChangeRunnable jobs; the others act
	 * directly.
	 */
	@Override
	public final void propertyChange(PropertyChangeEvent event) {
		// STOP_PIP closes the screen; a non-null value keeps the player and timeshift alive
		// through onDestroy.
		if ("STOP_PIP".equals(event.getPropertyName())) {
			BasePlayerActivity.inPictureInPicture = false;
			if (event.getNewValue() != null) {
				keepPlayerAlive = true;
			}
			finish();
		} else if ("STOP_PLAYBACK".equals(event.getPropertyName())) {
			// STOP_PLAYBACK stops live streams before finishing; movies skip the stop call.
			if (player != null && !isMoviePlayback())
				player.stopMedia(true, false, true);
			finish();
		} else if ("SUBTITLE_AVAILABLE".equals(event.getPropertyName())) {
			// The subtitle text is drawn on the UI thread with the size, background, bold and
			// one-line preferences.
			String text = (String) event.getNewValue();
			int subtitleSize = ProfilePreferences.getInstanceFor(this).getIntValue(16, "subtitle_size");
			boolean pref_back = ProfilePreferences.getInstanceFor(this).getBoolean2("subtitle_background", true);
			boolean pref_bold = ProfilePreferences.getInstanceFor(this).getBoolean2("subtitle_bold", false);
			boolean pref_oneline = ProfilePreferences.getInstanceFor(this).getBoolean2("subtitle_oneline", false);
			runOnUiThread(new SubtitleUpdateRunnable(this, text, pref_oneline, subtitleSize, pref_back, pref_bold));
		} else if ("TELETEXT_SETTINGS_CHANGED".equals(event.getPropertyName())) {
			// Teletext is hidden in both cases and shown again when it is still available.
			if (!isChannelListShown()) {
				hideTeletext();
			} else {
				hideTeletext();
				showTeletext();
			}
		} else if ("PLAY_MOVIE_PAUSE".equals(event.getPropertyName())) {
			if (player != null) {
				if ((Boolean) event.getNewValue()) {
					player.pause();
				} else {
					player.play();
				}

			}
		} else if ("PLAY_MOVIE_ACTION".equals(event.getPropertyName()) && isMoviePlayback()) {
			// Skip actions use getSeekStep level 0 for short jumps and level 2 for long ones.
			if (((String) event.getNewValue()).equals("SKIP_FWD_SHORT")) {
				seekBy(1 * getSeekStep(0));
			} else if (((String) event.getNewValue()).equals("SKIP_FWD_LONG")) {
				seekBy(1 * getSeekStep(2));
			} else if (((String) event.getNewValue()).equals("SKIP_PREV_SHORT")) {
				seekBy(-1 * getSeekStep(0));
			} else if (((String) event.getNewValue()).equals("SKIP_PREV_LONG")) {
				seekBy(-1 * getSeekStep(2));
			}
		} else if ("PLAY_MOVIE_POSITION".equals(event.getPropertyName()) && isMoviePlayback()) {
			if (player != null && TVVideoActivity.currentEvent2 != null) {
				player.seekToSeconds((Integer) event.getNewValue());
			}
		} else if ("HBBTV_MUTE".equals(event.getPropertyName())) {
			setMediaVolume(0);
		} else if ("EVENTLIST_NOW_NEXT".equals(event.getPropertyName())) {

			runOnUiThread(new TvEventRunnable(this, 0));

		} else if (timelineView != null && TVVideoActivity.detailsVisible && ("TIMER_DATA_AVAILABLE".equals(event.getPropertyName()) || "TIMER_REMOVED".equals(event.getPropertyName()) || "TIMER_STATE_CHANGED".equals(event.getPropertyName()) || "TIMER_CONTENT_CHANGED".equals(event.getPropertyName()))) {
			runOnUiThread(new TvEventRunnable(this, 1));
		} else if ("PLAY_SERVICE_DIRECT".equals(event.getPropertyName())) {
			runOnUiThread(new PropertyChangeRunnable(this, event, 0));
		} else if (timelineView != null && TVVideoActivity.detailsVisible && "EPG_SINGLE_DATA_AVAILABLE".equals(event.getPropertyName())) {
			runOnUiThread(new PropertyChangeRunnable(this, event, 1));
		} else if (timelineView != null && TVVideoActivity.detailsVisible && "TIMELINE_SETTINGS_CHANGED".equals(event.getPropertyName())) {
			runOnUiThread(new TvEventRunnable(this, 2));
		} else if ("DECODER_SETTINGS_CHANGED".equals(event.getPropertyName())) {

			// A decoder change reloads the current URL, redraws the info and calls scheduleZap,
			// which swaps the engine if the ExoPlayer choice or the hardware mode changed.
			if (TVVideoActivity.currentEvent2 != null) {
				String url = getStreamUrl(this, timeshiftRequested, false);
				EpgEvent2 currentEvent = TVVideoActivity.currentEvent2;
				loadUrl(url, TVVideoActivity.currentEvent2.getTitle(), TVVideoActivity.currentEvent2.radio, TVVideoActivity.currentEvent2.startOffset, TVVideoActivity.currentEvent2.isMovie());
				showEventInfo(currentEvent);
				showProgressBar(false, true, false);
			}
			scheduleZap(0);
		} else if ("HIDE_UI".equals(event.getPropertyName())) {
			try {
				findViewById(R.id.layoutTime).setVisibility(View.GONE);
			} catch (Exception e) {
			}
		} else if ("TIMESHIFT_RECOMMENDED_SPACE".equals(event.getPropertyName())) {
			if (!ProfilePreferences.getInstanceFor(this).getBoolean2("timeshift_recommended_space_shown", false)) {
				ProfilePreferences.getInstanceFor(this).putBoolean("timeshift_recommended_space_shown", true);
				runOnUiThread(new TvEventRunnable(this, 3));
			}
		} else if ("TIMESHIFT_FILE_SWITCHED".equals(event.getPropertyName())) {
			TimeshiftManager timeshiftManager = TimeshiftManager.getInstance(this);
			// Example: file 5 starts while 2 plays. previousFile is 4, playback jumps to 4,
			// TIMESHIFT_FORCE_NEXT_FILE reloads it, and after a 1 s wait the files up to 3 are
			// deleted.
			int switchedFile = timeshiftManager.maxIndex = (Integer) event.getNewValue();
			int previousFile = switchedFile - 1;
			// Move playback on to the previous file if it fell behind
			if (timeshiftManager.playingFileIndex < previousFile) {
				timeshiftManager.playingFileIndex = previousFile;
				AppController.getInstanceWithContext(timeshiftManager.context).runDeferred(Boolean.FALSE, "TIMESHIFT_FORCE_NEXT_FILE");
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
				}
				timeshiftManager.deleteFilesUpTo(timeshiftManager.playingFileIndex - 1);
			}
		} else if ("TIMESHIFT_FAILED".equals(event.getPropertyName())) {
			TimeshiftManager.getInstance(this).stopTimeshift();

			runOnUiThread(new PropertyChangeRunnable(this, event, 2));

		} else if ("TIMESHIFT_FILE_CANCELLED".equals(event.getPropertyName())) {
			runOnUiThread(new TvEventRunnable(this, 4));
		} else if ("PERMISSION_WRITE_RESULT".equals(event.getPropertyName())) {
			// initialized is cleared, and a grant with an event present starts timeshift.
			initialized = false;
			if ((Boolean) event.getNewValue() && TVVideoActivity.currentEvent2 != null)
				startTimeshift();
		} else if ("TIMESHIFT_STARTED".equals(event.getPropertyName())) {

			runOnUiThread(new TvEventRunnable(this, 5));
		} else if ("TIMESHIFT_STOPPED".equals(event.getPropertyName())) {
			isRecording = true;
		} else if ("TIMESHIFT_DOWNLOAD_STARTED".equals(event.getPropertyName())) {
			// TIMESHIFT_DOWNLOAD_STARTED marks timeshift as paused and stops EPG loading.
			TimeshiftManager.getInstance(this).paused = true;
			this.downArrowShown = true;

			AppController.log("Timeshift started event", false, false, false);
			EpgManager.getInstance(this).stopped = true;

			runOnUiThread(new TvEventRunnable(this, 6));
		} else if ("TIMESHIFT_FORCE_NEXT_FILE".equals(event.getPropertyName())) {
			// detailsOpen records whether there was no player or it was not playing before the
			// stream moves on to the next timeshift file.
			detailsOpen = player == null || !player.isPlaying();

			String url = getStreamUrl(this, timeshiftRequested, TimeshiftManager.getInstance(this).recording);
			loadUrl(url, TVVideoActivity.currentEvent2.getTitle(), TVVideoActivity.currentEvent2.radio, TVVideoActivity.currentEvent2.startOffset, TVVideoActivity.currentEvent2.isMovie());
			scheduleZap(0);
			runOnUiThread(new TvEventRunnable(this, 7));
		} else if ("PIN_SUCCESS".equals(event.getPropertyName())) {
			// The PIN_SUCCESS value names the protected action: 5 starts the stream and unlocks
			// the bouquet; 6 and 9 open settings screens, setting initialized so keys pass
			// through; 7 opens the player dialog; 8 the delay settings; 15 and 16 add and remove
			// favourites.
			if ((Integer) event.getNewValue() == 5) {
				startStream();
				Set<String> bqs = ProfilePreferences.getInstanceFor(this).getStringSet2("unlocked_bqs", new HashSet<>());
				// The current bouquet's id is added to the stored set, and the set is written
				// back.
				bqs.add(AppController.getInstanceWithContext(this).getBouquetByName(bouquetRef).id);
				ProfilePreferences.getInstanceFor(this).putStringSet("unlocked_bqs", bqs);

			} else if ((Integer) event.getNewValue() == 6) {
				initialized = true;
				startActivity(new Intent(this, SettingsAllActivity.class));
			} else if ((Integer) event.getNewValue() == 7) {
				showExternalPlayerDialog();
				refreshSettingsDisplay();
			} else if ((Integer) event.getNewValue() == 8) {
				showDelaySettings();
				refreshSettingsDisplay();
			} else if ((Integer) event.getNewValue() == 9) {
				initialized = true;
				startActivity(new Intent(this, SettingsTimelineActivity.class));

			} else if ((Integer) event.getNewValue() == 15) {
				TvHelper.getInstance(this).showAddFavoriteDialog(this, currentEvent2.getTitle());
			} else if ((Integer) event.getNewValue() == 16) {
				TvHelper.getInstance(this).showRemoveFavoriteDialog(this, currentEvent2.getTitle());
			}
		} else if ("MULTISELECT_SELECTED".equals(event.getPropertyName())) {
			// Stats from the multi-select dialog: width is the setting kind (0 aspect, 1 audio
			// track, 2 subtitle track, 3 player), height the chosen index; enabled saves it for
			// the channel and visible saves it globally.
			Stats stats = (Stats) event.getNewValue();
			if (stats.width == 0) {
				List<String> aspects = Arrays.asList(getResources().getStringArray(R.array.aspect_values));
				List<String> values = Arrays.asList(getResources().getStringArray(R.array.aspect_values_id));

				// The aspect id comes from aspect_values_id at the chosen index. Unchecking stores
				// -1 for the channel, but the chosen value is still applied now.
				int value = Integer.valueOf(values.get(stats.height));
				if (stats.enabled) {
					saveVideoWidth(value);
				} else {
					saveVideoWidth(-1);
				}
				AppController.log("ASPECT: Setting aspect ratio: " + value + " (" + aspects.get(stats.height) + ")", false, false, false);
				player.aspectMode = value;
				player.updateAspectRatio();
				releasePlayer();
			} else if (stats.width == 1) {
				if (stats.enabled) {
					saveVideoOrientation(stats.height);
				} else {
					saveVideoOrientation(-1);
				}
				// sizes maps a list index to the engine's track id.
				selectedAudioTrack = stats.sizes[stats.height];
				boolean result = player.setAudioTrack(selectedAudioTrack);

				Log.i(TAG, "Setting audio track: " + player.getCurrentAudioTrack() + " Result: " + result);
				releasePlayer();
			} else if (stats.width == 2) {
				if (stats.enabled) {
					saveTeletextPid(stats.height);
				} else {
					saveTeletextPid(-1);
				}
				selectedSubtitleTrack = stats.sizes[stats.height];
				setSubtitleTrack(selectedSubtitleTrack);
				refreshSettingsDisplay();
				releasePlayer();
			} else if (stats.width == 3) {
				// Index to player: 6 is ExoPlayer, 3 software, 7 to 14 external app packages;
				// indices 6 and above store hw -1.
				int playerMode = stats.height;

				String player_selected = null;
				if (playerMode == 6) {
					player_selected = "EXO";
				} else if (playerMode == 3) {
					player_selected = "SOFTWARE";
				} else if (playerMode == 7) {
					player_selected = "com.mxtech.videoplayer.ad";
				} else if (playerMode == 8) {
					player_selected = "com.mxtech.videoplayer.pro";
				} else if (playerMode == 9) {
					player_selected = "org.videolan.vlc";
				} else if (playerMode == 10) {
					player_selected = "org.videolan.vlc.debug";
				} else if (playerMode == 11) {
					player_selected = "com.archos.mediacenter.videofree";
				} else if (playerMode == 12) {
					player_selected = "com.archos.mediacenter.video";
				} else if (playerMode == 13) {
					player_selected = "com.bsplayer.bspandroid.free";
				} else if (playerMode == 14) {
					player_selected = "com.bsplayer.bspandroid.full";
				}
				int player_mode_selected = playerMode;
				if (playerMode >= 6)
					player_mode_selected = -1;

				// External choices (index 7 and up) are saved only when their package is
				// installed.
				if (stats.enabled && (playerMode < 7 || AppController.getInstanceWithContext(this).isPackageInstalled(player_selected))) {
					savePlayer(player_mode_selected, player_selected, false);
				} else if (!stats.enabled) {
					savePlayer(-1, null, false);
				}
				if (stats.visible && (playerMode < 7 || AppController.getInstanceWithContext(this).isPackageInstalled(player_selected))) {
					savePlayer(player_mode_selected, player_selected, true);
				}

				Log.i(TAG, "Setting player to: " + player_selected + " / " + player_mode_selected);
				workaroundMode = false;
				// Internal choices stop the engine with paused set, so RELEASE_COMPLETE builds the
				// new one; external ones stop playback and hand over through startPlayer.
				if (playerMode < 7) {
					if (playerMode == 6)
						currentSource.useExoPlayer = true;
					else {
						currentSource.useExoPlayer = false;
						currentSource.hardwareDecoding = player_mode_selected;
					}
					paused = true;
					player.stopMedia(true, false, false);
				} else {
					if (AppController.getInstanceWithContext(this).isPackageInstalled(player_selected)) {
						player.stopMedia(true);
						startPlayer(this, TVVideoActivity.currentEvent2, null, player_selected);

					} else {
						MessageDialogFragment.showWithStrings(this, getString(R.string.app_notinstalled_title), MessageFormat.format(getString(R.string.app_not_installed_msg), stats.names[playerMode]), getString(R.string.close), null, null, null);
					}
				}
				releasePlayer();
			}
		} else if (timelineView != null && "TIMELINE_MENU_HELP".equals(event.getPropertyName())) {

			findViewById(R.id.layoutTimelineHelp).setVisibility(View.VISIBLE);

		} else if (timelineView != null && "TIMELINE_MENU_HELP_HIDE".equals(event.getPropertyName())) {

			findViewById(R.id.layoutTimelineHelp).setVisibility(View.GONE);

		} else if (timelineView != null && "TIMELINE_ACTIVATE_MENU".equals(event.getPropertyName())) {
			// Opening the timeline menu sets hasTimer, makes the buttons focusable and focuses the
			// bouquet button.
			hasTimer = true;
			findViewById(R.id.layoutTimelineMenu).setVisibility(View.VISIBLE);
			for (Integer k : eventList) {
				findViewById(k).setFocusable(true);
			}
			findViewById(R.id.buttonBq).requestFocus();

			updateMenuButtonState(false);
			findViewById(R.id.layoutTimelineMenu).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutTimelineMenu).bringToFront();
		} else if (timelineView != null && "BOUQUET_SELECTED".equals(event.getPropertyName())) {
			// A chosen bouquet reloads the timeline at the current time and selects the running
			// event; inputLocked is released in every case.
			FragmentNavigator.detailsOverlayShown = false;
			hasTimer = false;
			if (event.getNewValue() != null) {
				DreamTimelineTVView.selectedBouquet = AppController.getInstanceWithContext(this).getBouquetByName((String) event.getNewValue());
				if (DreamTimelineTVView.selectedBouquet != null) {
					((Button) findViewById(R.id.buttonBq)).setText(DreamTimelineTVView.selectedBouquet.title);
				}
				timelineView.setCurrentDate(Calendar.getInstance());

				timelineView.setInitWithNowDate(true);
				timelineView.selectCurrentEvent();

			}
			inputLocked = false;
		}
	}

	/**
	 * True when the current service has its own aspect setting, that is, one other than -1.
	 */
	@Override
	public final boolean isDefaultChannel() {
		if (TVVideoActivity.currentEvent2 != null) {
			ServiceSettings defaultService = AppController.getInstanceWithContext(this).getDefaultService(TVVideoActivity.currentEvent2.getServiceRef());
			return defaultService != null && defaultService.aspect != -1;
		}
		return false;
	}

	/**
	 * True when the current service stores a subtitle choice of 0 or more.
	 */
	@Override
	public final boolean isSubtitleDefault() {
		if (TVVideoActivity.currentEvent2 != null) {
			ServiceSettings defaultService = AppController.getInstanceWithContext(this).getDefaultService(TVVideoActivity.currentEvent2.getServiceRef());
			return defaultService != null && defaultService.subtitle >= 0;
		}
		return false;
	}

	/**
	 * Runs the configured down or long-down action, or the left ones when channels change with up
	 * and down. It resets the hold and sets fallbackUsed so onKeyUp does not repeat it.
	 */
	public final void navigateDown(boolean holdPressed) {
		keyHoldState = 0;
		keyDownTime = 0;
		fallbackUsed = true;

		if (holdPressed) {
			handleAction(ProfilePreferences.getInstanceFor(this).getIntValue(3,
					changeChannelsUp ? "button_long_left" : "button_long_down"));
		} else {
			handleAction(ProfilePreferences.getInstanceFor(this).getIntValue(1,
					changeChannelsUp ? "button_left" : "button_down"));
		}
	}

	/**
	 * Same as navigateDown for the up side, using the right keys' preferences when channels change
	 * with up and down.
	 */
	public final void navigateUp(boolean holdPressed) {
		keyHoldState = 0;
		keyDownTime = 0;
		fallbackUsed = true;

		if (holdPressed) {
			handleAction(ProfilePreferences.getInstanceFor(this).getIntValue(2,
					changeChannelsUp ? "button_long_right" : "button_long_up"));
		} else {
			handleAction(ProfilePreferences.getInstanceFor(this).getIntValue(0,
					changeChannelsUp ? "button_right" : "button_up"));
		}
	}

	@Override
	public final boolean hasHbbTv() {
		// HbbTV needs live TV, the hbbtv preference (on by default) and a known channel name. A
		// null name is passed on as is.
		return !isMoviePlayback() && ProfilePreferences.getInstanceFor(this).getBoolean2("hbbtv", true) && AppController.getInstanceWithContext(this).hasChannelName((currentEvent2 != null ? currentEvent2.getServiceName() : null));
	}

	/**
	 * Runs a remote action code: 0 lists, 1 controls, 2 guide, 3 swap with the second player or
	 * return to the previous channel, 4 details, 5 teletext, 6 HbbTV, 7 audio, 8 subtitles, 9
	 * mute. Other codes do nothing.
	 */
	public final void handleAction(int actionPrefValue) {
		if (actionPrefValue == 0) {
			// Show the movie list or the channel list
			releasePlayer();
			hideChannelNumber();
			if (currentEvent2 != null && currentEvent2.isMovie()) {
				if (!AppController.getInstanceWithContext(this).movieListDisabled) {
					FragmentNavigator.getInstance().showMovieList(this, R.id.mainLayout);
				}
			} else {
				ChannelListFragment.sortMode = false;
				FragmentNavigator.getInstance().showChannelList(this, R.id.mainLayout, false, bouquetRef, false, false, false);
			}
		} else if (actionPrefValue == 1) {
			// Switch to the details screen or the channel screen
			hideChannelNumber();
			if (currentEvent2 != null && currentEvent2.isMovie()) {
				PlaybackFragment.sPlayerVisible = false;
				showPlaybackControls();
			} else {
				showPlaybackControls();
				releasePlayer();
			}
		} else if (actionPrefValue == 2) {
			// Switch to the TV guide
			releasePlayer();
			FragmentNavigator.getInstance().showChannelEpg(this, R.id.mainLayout, false, AppController.getInstanceWithContext(this).getBouquetByName(bouquetRef), (currentEvent2 != null ? currentEvent2.getService() : null), true);
		} else if (actionPrefValue == 3) {
			// With a second player, the two streams and the event and bouquet pairs trade places;
			// without one, code 3 returns to currentEvent when that is on another service.
			if (fallbackPlayer != null) {
				// Swap the main and the second player
				String streamId = player.resolveUrl();
				String title = player.resolveUrl();
				int startOffset = player.startOffset;

				String fallbackStreamId = fallbackPlayer.resolveUrl();
				boolean fallbackSeekable = fallbackPlayer.isSavePositionEnabled();

				player.startPlayback(fallbackStreamId, fallbackPlayer.streamId, false, fallbackPlayer.startOffset, fallbackSeekable);

				fallbackPlayer.startPlayback(streamId, title, false, startOffset, isMoviePlayback());

				digitEntryPending = true;
				player.play();

				// Swap the current and the pending event and bouquet
				EpgEvent2 tempEvent = pendingEvent;
				String tempBouquet = lastSavedRef;

				pendingEvent = currentEvent2;
				setCurrentEvent(tempEvent);

				currentEvent2 = tempEvent;
				lastSavedRef = bouquetRef;
				bouquetRef = tempBouquet;
			} else if (this.currentEvent != null && currentEvent2 != null && !this.currentEvent.getServiceRef().equals(currentEvent2.getServiceRef()))
				zapToCurrentEvent(currentEvent);
		} else if (actionPrefValue == 4) {
			// Open details overlay
			if (currentEvent2 != null) {
				FragmentNavigator.getInstance().showDetailsOverlayFull(this, R.id.mainLayout, currentEvent2, true, false, false, false, null, true, true);
			}
		} else if (actionPrefValue == 5) {
			// Show the teletext
			if (isChannelListShown()) {
				showTeletext();
			}
		} else if (actionPrefValue == 6) {
			if (hasHbbTv()) {
				launchHbbtv(currentEvent2);
			}
		} else if (actionPrefValue == 7) {
			showAudioTrackDialog();
		} else if (actionPrefValue == 8) {
			showSubtitleDialog();
		} else if (actionPrefValue == 9) {
			toggleMute();
		}
	}

	/**
	 * Empty-title metadata when use_mediasession is on, else null.
	 */
	@Override
	public final MediaMetadataCompat getMetadata() {
		if (ProfilePreferences.getInstanceFor(this).getBoolean2("use_mediasession", true)) {
			MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
			builder.putText(MediaMetadataCompat.METADATA_KEY_TITLE, "");
			return builder.build();
		}
		return null;
	}



    public boolean timelineMenuVisible;

    /**
     * Builds the engine settings for currentEvent2 from preferences, the service's own settings
     * and the screen. Decoder: the service's hw if set, else settings_hardware. Engine: ExoPlayer
     * if the service says EXO, not if it names another player with hw set, else global_player EXO.
     * scheduleZap compares two of these results to decide whether to swap engines.
     */
    @Override
    public final PlayerSettings getCurrentSource() {
        ServiceSettings defaultService = null;
        if (currentEvent2 != null)
            defaultService = AppController.getInstanceWithContext(this).getDefaultService(currentEvent2.getServiceRef());
        PlayerSettings player = new PlayerSettings();

        // Buffer size and network caching both take settings_buffer.
        player.networkCaching = player.bufferMs = ProfilePreferences.getInstanceFor(this).getIntValue(1500, "settings_buffer");
        player.skipLoopFilter = ProfilePreferences.getInstanceFor(this).getIntValue(0, "settings_deblocking");
        ProfilePreferences.getInstanceFor(this).getIntValue(2, "settings_chroma");
        player.hurryUp = ProfilePreferences.getInstanceFor(this).getBoolean2("frame_skip", true);
        player.audioTimeStretch = ProfilePreferences.getInstanceFor(this).getBoolean2("audio_stretch", false);
        player.audioResampler = ProfilePreferences.getInstanceFor(this).getIntValue(-1, "resampler");
        player.deinterlace = ProfilePreferences.getInstanceFor(this).getBoolean2("deinterlacing_tv", false);
        player.videoOutput = ProfilePreferences.getInstanceFor(this).getIntValue(-1, "opengl_tv");
        player.forceHardwareDecoding = AppController.getInstanceWithContext(this).hardwareOnly;
        player.softwareDecoding = this.isSoftwarePlayback();
        player.subtitleColor = ProfilePreferences.getInstanceFor(this).getString2("subtitle_color", "16777215");
        player.subtitleFontSize = ProfilePreferences.getInstanceFor(this).getString2("subtitle_size", "16");
        player.subtitleBold = ProfilePreferences.getInstanceFor(this).getBoolean2("subtitle_bold", false);
        player.subtitleBackground = ProfilePreferences.getInstanceFor(this).getBoolean2("subtitle_background", true);
        player.smallScreen = AppController.isSmallScreen();
        player.deinterlaceMode = ProfilePreferences.getInstanceFor(this).getString2("deinterlacing_mode", "x");
        player.mediacodecM2hw = 1 == (ProfilePreferences.getInstanceFor(this).getIntegerValue(0, "m2hwnew")).intValue();
        player.useLocalParts = false;
        player.recording = false;
        player.retryCount = 2;
        player.extraOptions = "";
        player.fastMode = AppController.getInstanceWithContext(this).compatibilityMode;
        player.preferExtensionRenderers = ProfilePreferences.getInstanceFor(this).getBoolean2("ffmpeg_audio", true);
        player.tunnelingEnabled = ProfilePreferences.getInstanceFor(this).getBoolean2("tunneled_playback", false);
        // Surfaces and views are held through weak references, so the settings object does not
        // keep them reachable.
        player.exoSurfaceRef =
                new WeakReference<Surface>(((SurfaceView) findViewById(R.id.player_surface)).getHolder().getSurface());
        player.surfaceRef = new WeakReference<Surface>(((SurfaceView) findViewById(R.id.player_surface_vlc)).getHolder().getSurface());
        player.exoSurfaceView = new WeakReference<SurfaceView>(((SurfaceView) findViewById(R.id.player_surface)));
        player.videoRef = new WeakReference<SurfaceView>(((SurfaceView) findViewById(R.id.player_surface_vlc)));
        player.exoSubtitleView = new WeakReference<SubtitleView>(((SubtitleView) findViewById(R.id.exo_subtitles)));
        player.subtitleRef = new WeakReference<SurfaceView>(((SurfaceView) findViewById(R.id.subtitles_surface)));

        player.screenWidth = getScreenWidth();
        // getVideoWidth is called here for the screen_height preference it writes.
        getVideoWidth();
        try {
            WindowManager wmgr = getWindowManager();

            Point screenSize = new Point();
            try {
                // getRealSize is looked up by reflection; when that fails, getSize gives the size
                // without system decorations, and 1080 is the last fallback.
                Method mGetRealSizeMethod = Display.class.getMethod("getRealSize", Point.class);
                mGetRealSizeMethod.invoke(wmgr.getDefaultDisplay(), screenSize);

                player.screenHeight = screenSize.y;
            } catch (Exception e) {
                // This may not be the method for this OS
                screenSize = new Point();
                wmgr.getDefaultDisplay().getSize(screenSize);

                player.screenHeight = screenSize.y;
            }
        } catch (Exception e) {
            player.screenHeight = 1080;
        }
        player.audioPassthrough = ProfilePreferences.getInstanceFor(this).getBoolean2("audio_passthrough", false);
        player.audioOutputDevice = Integer.valueOf(ProfilePreferences.getInstanceFor(this).getString2("audio_device", "0"));
        // Orientation 1 is portrait, so width and height are swapped there.
        player.windowHeight = getResources().getConfiguration().orientation == 1 ? AppController.getInstanceWithContext(this).getDisplayWidth(true, this) : AppController.getInstanceWithContext(this).getDisplayHeight(true, this);
        player.windowWidth = getResources().getConfiguration().orientation == 1 ? AppController.getInstanceWithContext(this).getDisplayHeight(true, this) : AppController.getInstanceWithContext(this).getDisplayWidth(true, this);

        // The VLC width is narrowed on one device brand, read from ro.product.brand.
        player.shrinkVlcWidth = "MagentaTV".equalsIgnoreCase(DeviceInfo.getSystemProperty("ro.product.brand"));

        player.radio = currentEvent2 != null && currentEvent2.radio;

        int defaultVol = ProfilePreferences.getInstanceFor(this).getIntValue(-1, "default_vol");
        // default_vol is applied only until defaultVolumeApplied is set, so later sources keep the
        // user's volume.
        if (defaultVol != -1 && !defaultVolumeApplied) {
            player.volume = defaultVol;
            volumeLevel = defaultVol;
            defaultVolumeApplied = true;
        }

        if (defaultService != null && defaultService.hw != -1)
            player.hardwareDecoding = defaultService.hw;
        else
            player.hardwareDecoding = ProfilePreferences.getInstanceFor(this).getIntValue(0, "settings_hardware");

        if (defaultService != null && "EXO".equalsIgnoreCase((defaultService.player)))
            player.useExoPlayer = true;
        else if (defaultService != null && !"EXO".equalsIgnoreCase(defaultService.player) && defaultService.hw != -1)
            player.useExoPlayer = false;
        else
            player.useExoPlayer = "EXO".equals(ProfilePreferences.getInstanceFor(this).getString2("global_player", "Internal"));


        player.lowLatency = false;
        player.teletextEnabled = ProfilePreferences.getInstanceFor(this).getBoolean2("teletext2", true);
        player.autoStart = true;

        return player;
    }

    /**
     * Returns the display height (getSize's y) and stores it as screen_height, or 1080 on failure;
     * startPip uses it for the bottom corners.
     */
    @Override
    public final int getVideoWidth() {
        WindowManager wmgr = getWindowManager();
        Point screenSize = null;

        try {
            screenSize = new Point();
            wmgr.getDefaultDisplay().getSize(screenSize);

            ProfilePreferences.getInstanceFor(this).putInt(screenSize.y, "screen_height");

            return screenSize.y;
        } catch (Exception e) {
        }

        return 1080;
    }

    /**
     * Returns the display width (getSize's x) and stores it as screen_width, or 1920 on failure.
     */
    @Override
    public final int getVideoHeight() {
        WindowManager wmgr = getWindowManager();
        Point screenSize = null;

        try {
            screenSize = new Point();
            wmgr.getDefaultDisplay().getSize(screenSize);

            ProfilePreferences.getInstanceFor(this).putInt(screenSize.x, "screen_width");

            return screenSize.x;
        } catch (Exception e) {
        }

        return 1920;
    }

    /**
     * Software decoding is off when AppController forces hardware; otherwise it is on for a
     * SOFTWARE player choice or in workaroundMode.
     */
    @Override
    public final boolean isSoftwarePlayback() {
        if (AppController.getInstanceWithContext(this).hardwareOnly)
            return false;

        return "SOFTWARE".equals(getPlayerPackage(this, currentEvent2)) || workaroundMode;
    }

    @Override
    public final boolean isPlayerPaused() {
        return TimeshiftManager.getInstance(this).isTimeshiftAllowed();
    }

    @Override
    public final long getPosition() {
        // Position is the cached Date for the timeshift file being played in epoch milliseconds.
        // It is 0 when the cache is null or has no entry for that file.
        int playingFileIndex = TimeshiftManager.getInstance(this).playingFileIndex;
        HashMap cache = DownloadUtil.cache;
        if (cache != null && cache.containsKey(playingFileIndex))
            return ((Date) DownloadUtil.cache.get(playingFileIndex)).getTime();

        return 0L;
    }

    /**
     * PiP buttons: during timeshift, rewind, play/pause and forward (control types 4, 1 and 5);
     * otherwise previous and next event (2 and 3).
     */
    @Override
    public final ArrayList<android.app.RemoteAction> getPipActions() {
            ArrayList<android.app.RemoteAction> actions = new ArrayList<android.app.RemoteAction>();
            if (canEnterPip()) {
                actions.add(new android.app.RemoteAction(Icon.createWithResource(this, R.drawable.ic_pip_rewind), this.getString(R.string.rc_prev), this.getString(R.string.rc_prev), createPipActionIntent(4)));
                actions.add(new android.app.RemoteAction(Icon.createWithResource(this, R.drawable.ic_pip_play_pause), this.getString(R.string.rc_play) + "/" + this.getString(R.string.rc_pause), this.getString(R.string.rc_play) + "/" + this.getString(R.string.rc_pause), createPipActionIntent(1)));
                actions.add(new android.app.RemoteAction(Icon.createWithResource(this, R.drawable.ic_pip_forward), this.getString(R.string.rc_forward), this.getString(R.string.rc_forward), createPipActionIntent(5)));
            } else {
                actions.add(new android.app.RemoteAction(Icon.createWithResource(this, R.drawable.ic_pip_prev_event), this.getString(R.string.prev_event), this.getString(R.string.prev_event), createPipActionIntent(2)));
                actions.add(new android.app.RemoteAction(Icon.createWithResource(this, R.drawable.ic_pip_next_event), this.getString(R.string.next_event), this.getString(R.string.next_event), createPipActionIntent(3)));
            }

            return actions;
    }

    /**
     * Channel-up keys: D-pad up when changeChannelsUp is set, else D-pad right, plus CHANNEL_UP.
     */
    public final boolean isChannelUpKey(int keyCode) {
        return ((changeChannelsUp && keyCode == KeyEvent.KEYCODE_DPAD_UP)
                || (!changeChannelsUp && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                || keyCode == KeyEvent.KEYCODE_CHANNEL_UP);
    }

    /**
     * Channel-down keys: D-pad down when changeChannelsUp is set, else D-pad left, plus
     * CHANNEL_DOWN.
     */
    public final boolean isChannelDownKey(int keyCode) {
        return ((changeChannelsUp && keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                || (!changeChannelsUp && keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN);
    }

    /**
     * True for the key that runs the up action: D-pad right when channels change with up and down
     * on live TV without timeshift or focusedGroup, otherwise D-pad up. sendingIntent true forces
     * the D-pad up reading.
     */
    public final boolean isPipNavigationUp(int keyCode, EpgEvent2 epgEvent, boolean sendingIntent) {
        boolean activeZapping = !sendingIntent && changeChannelsUp && epgEvent != null && !epgEvent.isMovie() && !TimeshiftManager.getInstance(this).recording && !focusedGroup;
        if ((activeZapping && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) || (!activeZapping && keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
            return true;
        }

        return false;
    }

    /**
     * Mirror of isPipNavigationUp for down, which the GUIDE key also triggers.
     */
    public final boolean isPipNavigationDown(int keyCode, EpgEvent2 epgEvent, boolean sendingIntent) {
        boolean activeZapping = !sendingIntent && changeChannelsUp && epgEvent != null && !epgEvent.isMovie() && !TimeshiftManager.getInstance(this).recording && !focusedGroup;
        // Key code 244 counts only on MagentaTV devices
        boolean magentaKey = keyCode == 244 && "MagentaTV".equalsIgnoreCase(DeviceInfo.getSystemProperty("ro.product.brand"));
        if ((activeZapping && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) || (!activeZapping && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) || magentaKey || keyCode == KeyEvent.KEYCODE_GUIDE) {
            return true;
        }

        return false;
    }

    /**
     * Marks the player as hidden for PlaybackFragment and removes the leanback controls.
     */
    @Override
    public final void releasePlayer2() {
        PlaybackFragment.sPlayerVisible = false;
        refreshSettingsDisplay();
    }

    /**
     * Closes the menu bar if it is visible, leaves teletext mode and returns focus to the
     * timeline.
     */
    public final void hideTimelineMenu() {
        if (this.findViewById(R.id.layoutTimelineMenu) != null && this.findViewById(R.id.layoutTimelineMenu).getVisibility() == View.VISIBLE) {
            this.findViewById(R.id.layoutTimelineMenu).setVisibility(View.GONE);
            setTeletextMode(false);
            timelineMenuVisible = false;

            if (timelineView != null)
                timelineView.requestFocus();
        }

    }

    /**
     * Hides the timeline view and drops the reference and flag when it is open, closes its menu
     * and hides the help bar.
     */
    public final void hideTimelineHelp() {
        if (detailsVisible && timelineView != null) {
            timelineView.setVisibility(View.GONE);
            timelineView = null;
            detailsVisible = false;
        }
        hideTimelineMenu();

        findViewById(R.id.layoutTimelineHelp).setVisibility(View.GONE);
    }

    /**
     * Plays nextEvent in the second player. An existing one is reused; otherwise a muted ExoPlayer
     * or VLC engine is built on the PiP surfaces, chosen by pip_decoder and the device brand,
     * sized by pip_size and placed at a pip_pos corner pip_border px from the edges. The event and
     * ref are kept for handleAction(3).
     */
    public final void startPip(EpgEvent2 nextEvent, String ref) {
        AppController.log("PiP: Start", false, false, false);

        setTeletextMode(true);

        pendingEvent = nextEvent;
        lastSavedRef = ref;

        if (fallbackPlayer != null) {
            fallbackPlayer.startPlayback(buildStreamUrl(this, timeshiftRequested, false, nextEvent), nextEvent.getTitle(), nextEvent.live,
                    nextEvent.duration, nextEvent.isMovie());
            fallbackPlayer.play();
        } else {
            PlayerSettings source = getCurrentSource();

            String decoder = ProfilePreferences.getInstanceFor(this).getString2("pip_decoder", "-1");

            // With pip_decoder at -1, some device brands force ExoPlayer, and others VLC with
            // hardwareDecoding 2.
            boolean workaround = "-1".equals(decoder)
                    && ("Xiaomi".equalsIgnoreCase(DeviceInfo.getSystemProperty("ro.product.brand")));

            if (workaround)
                source.useExoPlayer = true;
            else {
                boolean amazon1;

                String brand = DeviceInfo.getSystemProperty("ro.product.brand");

                if ("-1".equals(decoder)) {
                    amazon1 = (("Xiaomi".equalsIgnoreCase(brand)) && (Build.MODEL.toUpperCase().contains("MITV")))
                            || ("Amazon".equalsIgnoreCase(brand) && !Build.MODEL.equals("AFTR") && !Build.MODEL.equals("AFTGAZL"));
                } else {
                    amazon1 = ("Amazon".equalsIgnoreCase(brand) && !Build.MODEL.equals("AFTR") && !Build.MODEL.equals("AFTGAZL"));
                }

                if (amazon1) {
                    source.useExoPlayer = false;
                    source.hardwareDecoding = 2;
                } else {
                    if ("SOFTWARE".equals(decoder)) {
                        if (source.useExoPlayer)
                            source.softwareDecoding = true;
                        else
                            source.hardwareDecoding = 2;
                    } else if ("VLC".equals(decoder)) {
                        source.useExoPlayer = false;
                    } else if ("EXO".equals(decoder)) {
                        source.useExoPlayer = true;
                    }
                }
            }

            int playerView;

            if (source.useExoPlayer) {
                source.surfaceRef = new WeakReference<Surface>(null);
                source.videoRef = new WeakReference<SurfaceView>(null);
                source.subtitleRef = new WeakReference<SurfaceView>(null);
                source.exoSurfaceView = new WeakReference<SurfaceView>(((SurfaceView) this.findViewById(R.id.player_surface_pip)));
                source.exoSurfaceRef = new WeakReference<Surface>(((SurfaceView) this.findViewById(R.id.player_surface_pip)).getHolder().getSurface());
                playerView = R.id.player_surface_pip;
            } else {
                playerView = R.id.player_surface_vlc_pip;
                source.surfaceRef = new WeakReference<Surface>(((SurfaceView) this.findViewById(R.id.player_surface_vlc_pip)).getHolder().getSurface());
                source.videoRef = new WeakReference<SurfaceView>(((SurfaceView) this.findViewById(R.id.player_surface_vlc_pip)));
            }

            // The second player starts with volume 0.
            source.volume = 0;

            int size = ProfilePreferences.getInstanceFor(this).getIntValue(1, "pip_size");

            int sizeX = 0;
            int sizeY = 0;

            // pip_size 0, 1 and 2 give 320x180, 640x360 and 960x540; any other value leaves 0x0.
            if (size == 0) {
                sizeX = 320;
                sizeY = 180;
            } else if (size == 1) {
                sizeX = 640;
                sizeY = 360;
            } else if (size == 2) {
                sizeX = 960;
                sizeY = 540;
            }

            source.windowWidth = sizeX;
            source.screenWidth = sizeX;
            source.screenWidthOverride = sizeX;
            source.windowHeight = sizeY;
            source.screenHeight = sizeY;

            findViewById(playerView).getLayoutParams().width = sizeX;
            findViewById(playerView).getLayoutParams().height = sizeY;

            int pos = ProfilePreferences.getInstanceFor(this).getIntValue(2, "pip_pos");
            int border = ProfilePreferences.getInstanceFor(this).getIntValue(50, "pip_border");

            int yMargin = 0;
            int xMargin = 0;

            // Example: pos 2, border 50 and 640x360 on a 1920x1080 screen give margins x 1230 and
            // y 670.
            if (pos == 0) { // Top/Left
                yMargin = border;
                xMargin = border;
            } else if (pos == 1) {  // Top/R
                xMargin = this.getScreenWidth() - sizeX - border;
                yMargin = border;
            } else if (pos == 2) { // Bottom/R
                xMargin = this.getScreenWidth() - sizeX - border;
                yMargin = this.getVideoWidth() - sizeY - border;
            } else if (pos == 3) { // Bottom/L
                xMargin = border;
                yMargin = this.getVideoWidth() - sizeY - border;
            }

            // The existing bottom and right margins are kept; only left and top change.
            int bottom = ((RelativeLayout.LayoutParams) this.findViewById(playerView).getLayoutParams()).bottomMargin;
            int right2 = ((RelativeLayout.LayoutParams) this.findViewById(playerView).getLayoutParams()).rightMargin;

            ((RelativeLayout.LayoutParams) this.findViewById(playerView).getLayoutParams()).setMargins(xMargin, yMargin, right2, bottom);

            if (this.shouldUseExoPlayer(source)) {
                fallbackPlayer = new ExoMediaPlayer(this);
            } else {
                fallbackPlayer = new VlcPlayer(this);
            }

            fallbackPlayer.initialize(this, source, this, true, false, false, false);

            if (this.shouldUseExoPlayer(source)) {
                this.findViewById(R.id.player_surface_pip).bringToFront();
            }
            fallbackPlayer.startPlayback(buildStreamUrl(this, timeshiftRequested, false, nextEvent), nextEvent.getTitle(), nextEvent.live,
                    nextEvent.duration, nextEvent.isMovie());
            // The engine starts with its video surface hidden.
            fallbackPlayer.hideVideoSurface();
            fallbackPlayer.startStream();
        }

        ((SurfaceView) this.findViewById(R.id.player_surface_pip)).setZOrderMediaOverlay(false);

        findViewById(R.id.progressBarLayout).bringToFront();
        findViewById(R.id.pipWorkaround).setVisibility(View.VISIBLE);
    }

    /**
     * What the playback engine reports. A new stream starts the wait for its first picture,
     * playing restores a movie's position, an end or failure reconnects a live stream, and an
     * engine stopped for a change of decoder is replaced by one of the new kind.
     */
    @Override
    public final void onEvent(PlayerEvent event) {
        AppController.log("Player event: " + event, false, false, false);
        switch (event) {
            case PREPARING:
                // Any earlier wait task is cancelled before a new PlaybackWaitTask runs on thread
                // pool 0.
                cancelMonitorTask();
                monitorCancelled = false;
                monitorTask = new PlaybackWaitTask(this, player);
                monitorTask.executeOnExecutor(AppController.getInstanceWithContext(this).getThreadPool(0));
                break;
            case BUFFERING:
                // Counted until PLAYING resets it; scheduleZap and startStream also set it to 0.
                bufferingStartCount++;
                break;
            case PLAYING:
                cancelMonitorTask();
                bufferingStartCount = 0;
                setPlaybackPaused(false);
                updateMediaSession(true);
                // Movies seek to their saved position once they play.
                if (isMoviePlayback()) {
                    activateMoviePosition(player);
                }
                break;
            case PAUSED:
                setPlaybackPaused(true);
                updateMediaSession(false);
                break;
            case PLAYING_AFTER_PAUSE:
                setPlaybackPaused(false);
                updateMediaSession(true);
                break;
            case END_REACHED:
                if (isMoviePlayback()) {
                    finish();
                } else {
                    scheduleZap(0);
                }
                break;
            case ERROR:
            case TIMEOUT:
                AppController.getInstanceWithContext(this).showStyledToast(this, Toast.LENGTH_LONG, R.color.tv_brand_blue_darker, getString(R.string.stream_failed));
                break;
            case RELEASE_COMPLETE:
                // An engine stopped for another decoder (paused) makes way for one of the new kind.
                if (paused && !isFinishing()) {
                    paused = false;
                    initPlayer(currentSource);
                    startStream();
                }
                break;
            case PLAYING_PIP:
                findViewById(R.id.progressBarLayout).bringToFront();
                break;
            case ERROR_PIP:
                stopPip();
                break;
            case PLAYING_SUBTITLES:
                findViewById(R.id.exo_subtitles).bringToFront();
                break;
            case MOVIEPOSITION_SET:
                updateProgressDisplay();
                break;
            case TELETEXT_SUBTITLES_ENABLED:
                // Teletext subtitles start TaskRunnable job 14 on a new thread; disabling them
                // drains IdQueue.
                new Thread(new TaskRunnable(this, 14)).start();
                break;
            case TELETEXT_SUBTITLES_DISABLED:
                IdQueue.drainPendingIds();
                break;
            case M3U_EVENT_CHANGED:
                player.startStream();
                break;
            default:
                break;
        }
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    /**
     * The HbbTV session ended: its page goes, and video that was stopped under it starts again.
     */
    @Override
    public final void update() {
        if (hbbtvWebView != null) {
            ((RelativeLayout) findViewById(R.id.mainLayout)).removeView(hbbtvWebView);
        }
        hbbtvWebView = null;
        activeOverlay = null;
        if (ProfilePreferences.getInstanceFor(this).getBoolean2("hbbtv_hide_video", PlayerBaseActivity.isAmazonOrXiaomi())) {
            startStream();
        }
    }

    /**
     * Shows the buffering info for the stream loadUrl prepared and starts the engine on it.
     */
    public final void setupViews() {
        showProgressBar(false, false, true);
        player.startStream();
    }

    /**
     * True when currentEvent2 exists and isMovie reports it as a movie.
     */
    public final boolean isMoviePlayback() {
        return currentEvent2 != null && currentEvent2.isMovie();
    }

    /**
     * True while playbackControlsRef still holds the fragment.
     */
    public final boolean isControlsShown() {
        return playbackControlsRef != null && playbackControlsRef.get() != null;
    }

    public final boolean isVoiceSupported() {
        return SpeechRecognizer.isRecognitionAvailable(this);
    }

    /**
     * The channel's own aspect ratio, else the one set for all channels.
     */
    public final int getAspectRatio() {
        // Example: a service aspect of 3 returns 3; an aspect of -1, or no service entry, parses
        // aspect_ratio, default "0".
        ServiceSettings serviceSettings = currentEvent2 != null ? AppController.getInstanceWithContext(this).getDefaultService(currentEvent2.getServiceRef()) : null;
        if (serviceSettings != null && serviceSettings.aspect != -1) {
            return serviceSettings.aspect;
        }
        return Integer.parseInt(ProfilePreferences.getInstanceFor(this).getString2("aspect_ratio", "0"));
    }

    @Override
    public final String formatTime(Date date) {
        return tvTimeFormat.format(date);
    }

    /** How long the player's menu stays open without a key press, in ms. */
    @Override
    public final int getCurrentPosition() {
        return ProfilePreferences.getInstanceFor(this).getIntValue(8000, "ui_delay");
    }
}
