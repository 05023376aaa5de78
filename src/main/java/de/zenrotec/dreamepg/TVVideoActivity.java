package de.zenrotec.dreamepg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import app.locations.EpgRowAdapter;
import app.locations.MovieCursorAdapter;
import app.model2.EpgEvent2;
import app.model2.ServiceSettings;
import app.task.TaskManager2;
import timeline.TimelineRow;
import app.timers.TimerItem;
import app.ui.DelayTask;
import app.ui.HbbTvHandler;
import app.ui.ProfilePreferences;
import app.ui.RecordingDownloader;
import app.ui.TimeshiftManager;
import app.ui.TimerAddCallback;
import app.ui.TimerHelper;
import app.ui.Updatable;

/**
 * Player screen for live services and recordings. The static helpers around it start playback,
 * manage timers and recordings, and build stream URLs.
 */
public class TVVideoActivity extends PlayerBaseActivity implements PropertyChangeListener, Updatable {

    static {
        new Locale("de");
    }

    // Static state shared across activity instances
    public static EpgEvent2 currentEvent2 = null;
    public static EpgEvent2 pendingEvent = null;
    public static String lastSavedRef = null;
    public static String bouquetRef = null;
    public static boolean externalPlayerActive = false;
    public static WeakReference activityRef = null;
    public static MainActivityTV mainActivity = null;
    public static boolean externalPlayerLaunched = false;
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
    public boolean paused;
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
    public final DateFormatter timeFormat = DateFormatter.forPattern("HH:mm");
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

    public static void deleteTimer(final Activity activity, final EpgEvent2 event2) {
        TimerItem timerToDelete = AppController.getInstanceWithContext(activity).findMatchingTimer(event2, true, true, true, true);

        if (timerToDelete != null) {
            // Create a temporary EpgEvent2 with the timer data for deletion
            EpgEvent2 tempEvent = new EpgEvent2();
            tempEvent.setTitle(timerToDelete.title);
            tempEvent.setStartTime(timerToDelete.startTime);
            tempEvent.setDayNames(timerToDelete.dayNames);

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

            // The URL comes from currentEvent2, not from the event argument. startPlayer sets
            // currentEvent2 before calling this method.
            myIntent.setDataAndType(Uri.parse(getStreamUrl(context, ProfilePreferences.getInstanceFor(context).getBoolean2("transcoding_enabled", false), false)), "video/*");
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
            // When the external app is missing, the internal player is opened after the notice.
            context.startActivity(new Intent(context, TVVideoActivity.class));
        }
    }

    /**
     * Start playback of the event in the internal player, or in the given external player package.
     */
    public static void startPlayer(Context context, EpgEvent2 event, final String bouquetRef, final String playerPackage) {

        // These statics are set before the activity starts, because the new instance and
        // getStreamUrl read them.
        currentEvent2 = event;
        TVVideoActivity.bouquetRef = bouquetRef;

        // Null, "EXO" and "SOFTWARE" select the internal player. Any other string is used as the
        // package name of an external app.
        if (playerPackage != null && !"EXO".equals(playerPackage) && !"SOFTWARE".equals(playerPackage)) {
            startExternalPlayer(context, event, playerPackage);
        } else {
            // The EPG work is stopped and pending tasks are cancelled before playback is started.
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
        // Lookup order: the player set for the service, then a service marked as internal, then
        // the global setting. A global value of "Internal" or no global value both give null,
        // which means the internal player.
        String internalPlayer = null;
        if (event != null) {
            ServiceSettings settings = AppController.getInstanceWithContext(context).getDefaultService(event.getServiceRef());

            if (settings != null) {
                String player = settings.player;
                if (player != null)
                    return player;
            }

            // Service has INTERNAL (null) set explicitly - use internal player
            if (settings != null && settings.player == null && settings.playerType != -1)
                return null;
        }

        // Check global player setting
        String globalPlayer = ProfilePreferences.getInstanceFor(context).getString2("global_player", null);
        if ("Internal".equals(globalPlayer)) {
            return internalPlayer; // Internal player
        }

        return globalPlayer;
    }

    public static boolean addTimer(final Activity activity, final EpgEvent2 eventDetail, final boolean gotoRecording, boolean addMargins, final EpgEvent2 oldTimer) {
        // The recording directory only has to be set up when gotoRecording is false. Otherwise it
        // returns false and shows the setup dialog.
        if (!gotoRecording) {
            if (!ProfilePreferences.getInstanceFor(activity).getBoolean2("recording_dir_set", false)) {
                MessageDialogFragment.showWithOptionalButtons(activity, R.string.recording_dir_setup_title, R.string.recording_dir_setup_msg, R.string.ok, null, R.string.cancel, new TaskHandler(activity, 24));
                return false;
            }
        }

        // The buy screen closes the calling activity only when it is the player or the timeline.
        if (!checkPurchased(activity, eventDetail, eventDetail.purchasePrefix, activity instanceof TVVideoActivity || activity instanceof TimelineActivity))
            return false;

        // The flag is stored before the info dialog is shown, so the dialog appears once per
        // profile. It does not stop the timer from being added.
        if (!ProfilePreferences.getInstanceFor(activity).getBoolean2("recording_info_shown", false)) {
            ProfilePreferences.getInstanceFor(activity).putBoolean("recording_info_shown", true);
            MessageDialogFragment.showWithResIdsOptionalCancel(activity, R.string.recording_info_title, R.string.recording_info_msg, R.string.ok, gotoRecording);
        }

        EpgEvent2 t = new EpgEvent2(eventDetail);

        // An event without a start time saves nothing, yet the method still returns true.
        if (t.startTime != null) {
            final Calendar calStart = Calendar.getInstance();
            calStart.setTime(t.startTime);
            final Calendar calEnd = Calendar.getInstance();
            calEnd.setTime(t.endTime);
            if (addMargins) {
                // The lead margin is subtracted and the trailing margin added. With values 2 and
                // 7, a 20:15–21:00 event becomes 20:13–21:07.
                calStart.add(Calendar.MINUTE, ProfilePreferences.getInstanceFor(activity).getIntValue(2, "timer_before") * -1);
                calEnd.add(Calendar.MINUTE, ProfilePreferences.getInstanceFor(activity).getIntValue(7, "timer_after"));
            }
            // A start already in the past is moved to now. The end is kept, so a running event is
            // recorded from this moment on.
            if (calStart.getTime().before(new Date())) {
                t.setStartTime(new Date());
            } else
                t.setStartTime(calStart.getTime());
            t.setEndTime(calEnd.getTime());

            // Check for overlaps
            for (TimerItem alreadyT : AppController.getInstanceWithContext(activity).getPendingTimers()) {
                // An existing timer conflicts only when its start or its end lies strictly inside
                // the new range. Equal boundaries do not count, so a timer ending at 20:00 lets a
                // new one start at 20:00.
                if ((alreadyT.startTime != null && t.startTime != null && alreadyT.endTime != null && t.endTime != null) && ((alreadyT.startTime.getTime() > t.startTime.getTime() && alreadyT.startTime.getTime() < t.endTime.getTime()) || (alreadyT.endTime.getTime() > t.startTime.getTime() && alreadyT.endTime.getTime() < t.endTime.getTime()))) {
                    // Only open dialog if this is not the same timer.
                    if (oldTimer == null || !alreadyT.getLabel().equals(oldTimer.getLabel())) {
                        if (oldTimer != null)
                            AppController.log("Timer: " + alreadyT.getLabel() + "/" + oldTimer.getLabel(), false, false, false);
                    } else
                        continue;

                    final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    boolean useOverlap = false;
                    final Calendar calNext1 = Calendar.getInstance();
                    calNext1.setTime(t.startTime);
                    // t.startTime already has the lead margin subtracted, so adding it back gives
                    // the event's own start, with seconds cut. With a margin of 2, an event at
                    // 20:15 gives a timer start of 20:13 and shows 20:15 here.
                    calNext1.add(Calendar.MINUTE, ProfilePreferences.getInstanceFor(activity).getIntValue(2, "timer_before"));
                    calNext1.set(Calendar.SECOND, 0);

                    // Whether the new timer is longer than the existing one decides which
                    // resolution texts are shown. The two branches pass the new and the existing
                    // timer to TimerAddCallback in swapped order.
                    if (t.durationMs > alreadyT.durationMs)
                        useOverlap = true;

                    if (useOverlap)
                        MessageDialogFragment.showWithStringsOptionalCancel(activity, activity.getString(R.string.recording_overlap_title), activity.getString(R.string.recording_overlap_msg) + "\n" + alreadyT.getRangeLabel() + "\n" + activity.getString(R.string.recording_overlap_resolution1) + " " + sdf.format(calNext1.getTime()) + "\n" + activity.getString(R.string.recording_overlap_resolution2) + " " + sdf.format(alreadyT.endTime), activity.getString(R.string.cancel), activity.getString(R.string.record_limit_prev_event), activity.getString(R.string.record_limit_current_event),
                                gotoRecording, new TimerAddCallback(t, activity, alreadyT, eventDetail, oldTimer));
                    else {
                        final Calendar calNext2 = Calendar.getInstance();
                        calNext2.setTime(alreadyT.startTime);
                        calNext2.add(Calendar.MINUTE, ProfilePreferences.getInstanceFor(activity).getIntValue(2, "timer_before"));
                        calNext2.set(Calendar.SECOND, 0);

                        MessageDialogFragment.showWithStringsOptionalCancel(activity, activity.getString(R.string.recording_overlap_title), activity.getString(R.string.recording_overlap_msg) + "\n" + alreadyT.getRangeLabel() + "\n" + activity.getString(R.string.recording_overlap_resolution3) + " " + sdf.format(calNext2.getTime()) + "\n" + activity.getString(R.string.recording_overlap_resolution4) + " " + sdf.format(alreadyT.startTime), activity.getString(R.string.cancel), activity.getString(R.string.record_limit_next_event), activity.getString(R.string.record_limit_next_current_event),
                                gotoRecording, new TimerAddCallback(alreadyT, activity, t, eventDetail, oldTimer));
                    }
                    // Stops at the first conflict without saving. Any further handling is left to
                    // the dialog's callback.
                    return false;
                }
            }

            ArrayList<TimerItem> al = new ArrayList<TimerItem>();
            al.add(new TimerItem(t));

            // The edited timer is removed only once no conflict was found, right before its
            // replacement is saved.
            if (oldTimer != null)
                AppController.getInstanceWithContext(activity).database.deleteTimer(oldTimer);

            AppController.getInstanceWithContext(activity).database.saveTimers(0, al, true, false);
            AppController.getInstanceWithContext(activity).refreshTimerList();
            AppController.getInstanceWithContext(activity).runDeferred(null, "TIMER_DATA_AVAILABLE");
            AppController.getInstanceWithContext(activity).runDeferred(MessageFormat.format(activity.getString(R.string.timer_added_toas), eventDetail.getLabel()), "SHOW_TOAST");
            TimerHelper timerHelper = TimerHelper.getInstance();
            timerHelper.checkMissingTimers(activity, false);
        }
        return true;
    }

    public static boolean checkPurchased(final Activity activity, final EpgEvent2 eventDetail, final String purchasePrefix, final boolean finishActivity) {
        boolean purchased = android.support.v4.media.g_2.B();
        if (!purchased) {
            // Recordings are checked by movieRef. Live services are checked by a key built from
            // purchasePrefix and the service reference.
            if (eventDetail != null && eventDetail.isMovie()) {
                purchased = MovieCursorAdapter.loadedFiles.contains(eventDetail.movieRef);
            } else if (eventDetail != null && EpgRowAdapter.listeners.contains(android.support.v4.media.g_2.r(purchasePrefix, "_").append(eventDetail.getServiceRef()).toString())) {
                purchased = true;
            }
        }

        // When the check fails, the purchase screen in MainActivityTV is opened through the "BUY"
        // action.
        if (!purchased) {
            Intent intent = new Intent(activity, MainActivityTV.class);
            intent.setAction("BUY");
            activity.startActivity(intent);

            if (finishActivity)
                activity.finish();
        }
        return purchased;
    }

    public static void deleteMovie(Activity activity, EpgEvent2 event) {
        try {
            // Only a recording whose end is still ahead can have a timer to delete.
            if (event.endTime != null && event.endTime.after(new Date()))
                deleteTimer(activity, event);

            File file = new File(event.filePath.replace("file://", ""));
            AppController.log("Movie: Delete " + event.filePath.replace("file://", ""), false, false, false);

            if (file.exists()) {
                file.delete();
                File file2 = new File(event.filePath.replace("file://", "") + "-[0]");
                int i = 0;
                // Suffixes -[0] to -[9] are always probed, even if some are missing. Past 9 the
                // loop keeps going only while the next numbered file exists. With -[0], -[1] and
                // -[12] present, the first two are deleted and -[12] is left.
                while (i < 10 || file2.exists()) {
                    if (file2.exists())
                        file2.delete();
                    i++;
                    file2 = new File(event.filePath.replace("file://", "") + "-[" + i + "]");
                }
            } else
                AppController.logError("Movie: Could not delete " + event.filePath.replace("file://", ""));
        } catch (Exception e) {
            AppController.logException("Error deleting", e);
        }
        // The database entry is removed and the refresh events fire even when deleting the file
        // failed or threw.
        AppController.getInstanceWithContext(activity).database.deleteMoviesByServiceRef(event.filePath, true);
        AppController.getInstanceWithContext(activity).runDeferred(null, "MOVIE_DELETED");
        AppController.getInstanceWithContext(activity).runDeferred(null, "MOVIE_LOCATION_CURSOR_REFRESH");
    }

    public static String getDeviceName() {
        String deviceName = DreamEpgConnection.getInstance().deviceName;
        return deviceName + " " + DreamEpgConnection.getInstance().getStatusMessage();
    }

    /**
     * Find the event that follows the current (non-movie) event in the bouquet's event list.
     * Returns null if there is none.
     */
    public static EpgEvent2 findNextEvent(Context context) {
        EpgEvent2 event = currentEvent2;
        if (event != null && !event.isMovie()) {
            try {
                // A missing bouquet is looked up from the current service and kept in the static
                // field for later calls.
                if (bouquetRef == null) {
                    bouquetRef = AppController.getInstanceWithContext(context).findBouquetOfService(currentEvent2.getServiceRef(), true).bouquetName;
                }
                Cursor cursor = AppController.getInstanceWithContext(context).database.queryEventsForBouquet(currentEvent2.getReferenceTime(), AppController
                                .getInstanceWithContext(context).getBouquetByName(bouquetRef),
                        false, false, false, false, false);
                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // Returns the row after the matching event. If the match is the last row,
                        // reading past the end throws and the method returns null.
                        if (currentEvent2.sameEvent(AppController.getInstanceWithContext(context).database.cursorToEvent(cursor)) && !cursor.isAfterLast()) {
                            cursor.moveToNext();
                            return AppController.getInstanceWithContext(context).database.cursorToEvent(cursor);
                        }
                        cursor.moveToNext();
                    }
                } finally {
                    cursor.close();
                }
            } catch (Exception e) {
                // No next event available
            }
        }
        return null;
    }

    public static String getStreamUrl(Context context, boolean isTranscoding, boolean useTimeshift) {
        return buildStreamUrl(context, isTranscoding, useTimeshift, currentEvent2);
    }

    public static String buildStreamUrl(Context context, boolean isTranscoding, boolean useTimeshift, EpgEvent2 event) {
        // The order of checks matters. Demo mode wins over timeshift, and timeshift wins over the
        // event's own source.
        if (AppController.getInstanceWithContext(context).isDemoMode()) {
            return "http://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4";
        }
        if (useTimeshift && TimeshiftManager.getInstance(context).active) {
            TimeshiftManager timeshiftManager = TimeshiftManager.getInstance(context);
            return timeshiftManager.getUrl(timeshiftManager.streamPath, false);
        }
        // Without an event the result is an empty string, not null.
        if (event == null) {
            return "";
        }
        // Live services use a custom stream URL when one is configured. Otherwise the URL is built
        // from the receiver's base URL.
        if (!event.localFile && !event.isMovie()) {
            String serviceRef = event.getServiceRef();
            String customUrl = AppController.getInstanceWithContext(context).getCustomStreamUrl(serviceRef);
            if (DreamEpgConnection.isStreamUrl(customUrl)) {
                customUrl.startsWith("4097");
                return DreamEpgConnection.buildCustomStreamUrl(customUrl, event.getServiceName());
            }
            String baseUrl = DreamEpgConnection.getStreamBaseUrl(context, isTranscoding, false);
            if (event.isMovie()) {
                return DreamEpgConnection.getInstance().buildServiceStreamUrl(baseUrl, null, event.movieRef, isTranscoding, false);
            }
            return DreamEpgConnection.getInstance().buildServiceStreamUrl(baseUrl, event.getServiceRef(), null, isTranscoding, false);
        }
        // Local files and movies are played from their path
        String path = event.filePath;
        return path != null && !path.startsWith("file:") ? "file://".concat(path) : path;
    }

    /**
     * Moves the timeline selection for the D-pad keys. Returns true if the key was handled.
     */
    public static boolean handleTimelineKey(DreamTimelineTVView view, int keyCode) {
        // All four D-pad directions count as handled whenever a view exists, even if the selection
        // did not move. Other keys, or a null view, return false.
        if (view != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                view.setNextEventUpAndDown(false);
                DreamTimelineTVView.keyNavigationActive = true;
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                DreamTimelineTVView.keyNavigationActive = true;
                view.setNextEventUpAndDown(true);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                DreamTimelineTVView.keyNavigationActive = true;
                for (TimelineRow row : DreamTimelineTVView.rows) {
                    // Only the selected row is searched. When no row is selected, every row is
                    // searched.
                    if (!row.equals(view.selectedRow) && view.selectedRow != null) {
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
                                // Placeholder entries are never selected, so the selection stays
                                // where it is.
                                if (view.selectedEvent == null || !next.placeholder) {
                                    next.describe();
                                    view.selectedEvent.describe();
                                    view.selectedEvent = next;
                                    next.describe();
                                    // scrollToEvent returning false means nothing scrolled, so the
                                    // view is redrawn here to show the new selection.
                                    if (!view.scrollToEvent(view.selectedEvent, false)) {
                                        view.invalidate();
                                    }
                                    EpgEvent2 selected = view.selectedEvent;
                                    // Neighbours are refreshed only for a real event. Placeholders
                                    // and empty entries keep the previous neighbours.
                                    if (!selected.placeholder && !selected.isEmpty()) {
                                        view.previousEvent = view.getPreviousEvent(view.selectedEvent);
                                    }
                                    EpgEvent2 selected2 = view.selectedEvent;
                                    if (!selected2.placeholder && !selected2.isEmpty()) {
                                        view.nextEvent = view.getNextEvent(view.selectedEvent);
                                    }
                                    return true;
                                }
                            }
                        }
                        index++;
                    }
                }
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                DreamTimelineTVView.keyNavigationActive = true;
                for (TimelineRow row : DreamTimelineTVView.rows) {
                    if (!row.equals(view.selectedRow) && view.selectedRow != null) {
                        continue;
                    }
                    ArrayList<EpgEvent2> events = row.events;
                    int index = 0;
                    for (EpgEvent2 event : events) {
                        // The first entry of a row has nothing to its left and is not moved from.
                        if (event.sameEntry(view.selectedEvent) && index > 0) {
                            EpgEvent2 previous = events.get(index - 1);
                            while (previous.sameEvent(view.selectedEvent) && events.size() > 0) {
                                previous = events.get(index);
                                index--;
                            }
                            if (view.selectedEvent == null || !previous.placeholder) {
                                view.selectedEvent = previous;
                                if (!view.scrollToEvent(previous, false)) {
                                    view.invalidate();
                                }
                                EpgEvent2 selected = view.selectedEvent;
                                if (!selected.placeholder && !selected.isEmpty()) {
                                    view.previousEvent = view.getPreviousEvent(view.selectedEvent);
                                }
                                EpgEvent2 selected2 = view.selectedEvent;
                                if (!selected2.placeholder && !selected2.isEmpty()) {
                                    view.nextEvent = view.getNextEvent(view.selectedEvent);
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
        return false;
    }

    /**
     * With subtitles on, focus goes to the seek bar. Otherwise the progress bar is shown only when
     * no overlay is visible, with the help row and details hidden.
     */
    public final void showPlaybackProgress() {
        hidePlaybackControls();
        playerSettings.aspectRatio = getAspectRatio();
        if (isSubtitleEnabled()) {
            focusedViewId = R.id.seekBar;
            showSeekControls(false, false);
        } else if (!isOverlayVisible()) {
            ((LinearLayout) findViewById(R.id.progressBarLayout)).setVisibility(View.VISIBLE);
            View view = (TableRow) findViewById(R.id.tableRowHelp);
            findViewById(R.id.detailsLayout).setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            showInfoOverlay(false, false, true);
        }
        refreshViews();
    }

}
