package de.zenrotec.dreamepg;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import app.ui.ActivityTimerTask;
import app.ui.DialogActionListener;
import app.ui.FragmentNavigator;
import app.ui.ProfilePreferences;
import app.ui.TimelineActionListener;
import app.ui.TimeshiftManager;
import app.ui.TvHelper;
import app.ui.Updatable;
import app.dialog.AbstractPlaybackEngine;
import app.dialog.BasePlayerActivity;
import app.dialog.HelpOverlayTask;
import app.dialog.MessageDialogFragment;
import app.dialog.PlayerBaseActivity;
import app.dialogs.PasswordDialog;
import app.epg2.AppController;
import app.database.DatabaseHelper;
import app.format.DateFormatter;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.FileInfo;
import app.model2.Service2;
import app.model2.ServiceSettings;
import app.task.TaskManager2;
import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;

/**
 * Playback screen for live services and movies. The static fields hold state shared across
 * instances of this activity.
 */
public class TVVideoActivity extends PlayerBaseActivity implements PropertyChangeListener, Updatable {
    public static boolean initialized;
    public static EpgEvent2 currentEvent;
    public static String currentBouquet;
    public static boolean activityVisible;
    public static boolean externalPlayerActive;
    public static String bouquetRef;
    public static boolean needsRestart;
    public final DateFormatter tvTimeFormat = DateFormatter.create("HH:mm");

    public Timer refreshTimer = null;
    public Timer refreshBottomTimer = null;
    public boolean busy = false;

    public boolean isRecording;
    public String channelName;
    public boolean locked = false;
    public boolean fullscreen;
    public boolean timeshiftRequested;
    public boolean transcodingEnabled;
    public boolean defaultVolumeApplied;
    public boolean changeChannelsUp;
    public String serviceRef;
    public long keyDownTime = 0L;
    public int keyHoldState = 0;
    public boolean fallbackUsed = false;

    @Override
    public final void onMessage(String message) {
    }

    public final int getDefaultSubtitles() {
        // Throws NumberFormatException if the stored value is not an integer.
        return Integer.valueOf(ProfilePreferences.getInstanceFor(this).getString2("default_subtitles", "0"));
    }

    public final int getDelayAt(int choosedIndex) {
        ArrayList<Integer> al = AppController.getInstanceWithContext(this).buildOffsetList();
        // choosedIndex must be within the offset list, or get() throws IndexOutOfBoundsException.
        return al.get(choosedIndex);
    }

    @Override
    public final int getSeekStep(int value) {
        // Live timeshift always seeks in 10 s steps, whatever value is passed. Otherwise values 0
        // to 3 map to stored jump sizes that default to 30, 30, 60 and 300, and any other value
        // gives 10.
        if (isTimeshiftLive())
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

    public final int getServiceIndex() {
        // While timeshift is recording, a chosen subtitle track (not -1) wins. Otherwise the
        // service's stored default index is used if it is non-negative, else 0.
        if (TimeshiftManager.getInstance(this).isRecording && selectedSubtitleTrack != -1)
            return selectedSubtitleTrack;
        if (currentEvent != null) {
            ServiceSettings s = AppController.getInstanceWithContext(this)
                                             .getDefaultService(currentEvent.getServiceRef());
            if (s != null && s.index >= 0)
                return s.index;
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
     * Returns the list position of oldDelay moved by add. For example, oldDelay at position 2 and
     * add -1 give 1. The sum is not bounded to the list size. An unknown delay falls back to the
     * middle entry, for example 3 for seven entries.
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

    public final EpgEvent2 findNextEvent() {
        AppController.log("getNextServiceEvent", false, false, false);
        if (currentEvent == null) {
            AppController.log("CurrentEvent is null, using fallback", false, false, false);
            // Makes sure currentEvent is non-null, because the cursor walk below reads its service
            // ref.
            currentEvent = createEvent(serviceRef,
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
                    if (currentEvent.getServiceRef()
                                    .equals(cursor.getString(cursor.getColumnIndexOrThrow("serviceref")))) {
                        EpgEvent2 evt;
                        do {
                            // Steps to the row after the matching service and wraps to the first
                            // row at the end, so the last service in the overview is followed by
                            // the first.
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
                        // A null, empty or "*****" title is replaced with the no-details text, but
                        // the event is still returned.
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

        Bouquet currentBouquet = AppController.getInstanceWithContext(this)
                                              .getBouquetByName(bouquetRef);
        AppController.log("Need fallback", false, false, false);
        // Used when there is no bouquet ref or the current service has no row in the EPG overview.
        // Returns the service listed after serviceRef in the bouquet. This walk does not wrap, so
        // the last service, or one not found, falls through to null.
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

    public final EpgEvent2 createEvent(String svcRef, String path, String title) {
        EpgEvent2 e = new EpgEvent2();
        // A title equal to the service name counts as having no details.
        if (title == null || title.trim().length() == 0 || title.equals(path))
            title = getString(R.string.no_details);
        e.setTitle(title);
        e.setServiceRef(svcRef);
        e.setServiceName(path);
        return e;
    }

    @Override
    public final void onProgress(float f) {
        EpgEvent2 event = currentEvent;
        if (event != null && event.download) {
            FileInfo info = AppController.getInstanceWithContext(this).database
                                         .getDownloadByServiceRef(currentEvent.serviceRefFile);
            if (info != null) {
                // f is a fraction, for example 0.42 gives 42 percent.
                info.progress = (int) (f * 100.0F);
                AppController.getInstanceWithContext(this).database.updateDownload(info);
                AppController.getInstanceWithContext(this).fireChange(null, "DOWNLOAD_STATUS_CHANGED");
            }
        } else if (event != null && isPlayingMovie()) {
            Date endTime = currentEvent.endTime;
            // Position is recorded only once the event's end time has passed or is unknown. Events
            // still running return without any update.
            if (endTime != null && endTime.after(new Date())) {
                return;
            }
            currentEvent.setSeenPercent(100.0F * f);
            // With a length of 0 the position is kept only in memory, but listeners are still
            // notified.
            if (currentEvent.length != 0) {
                DatabaseHelper database = AppController.getInstanceWithContext(this).database;
                EpgEvent2 movie = currentEvent;
                database.updateMoviePosition(movie.serviceRefFile, movie.length, f);
            }
            AppController.getInstanceWithContext(this).fireChange(null, "MOVIE_LOCATION_CURSOR_REFRESH");
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Objects.toString(newConfig);
        // In picture-in-picture the video surface follows the new window size, converted from dp
        // to pixels.
        if (BasePlayerActivity.inPictureInPicture) {
            AbstractPlaybackEngine player = this.player;
            if (player != null) {
                player.setVideoSize(AppController.dpToPx(newConfig.screenWidthDp),
                                    AppController.dpToPx(newConfig.screenHeightDp));
            }
        }
    }

    public final PendingIntent buildMediaControlIntent(final int controlType) {
        final Intent controlIntent = new Intent("media_control").putExtra("control_type",
                                                                           controlType);
        // The request code is the control type, so each control gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one. From API 31 a mutability
        // flag is mandatory, so IMMUTABLE is added there.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 31) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(this, controlType, controlIntent, flags);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppController.getInstanceWithContext(this);
        TvHelper.getInstance(this);

        AppController.log("TVVideoActivity start", false, false, false);
        // Reset on every start. The shared flags above outlive a single activity instance.
        initialized = false;

        AppController.getInstanceWithContext(this).hideSystemUi(this);

        activityVisible = true;
        defaultVolumeApplied = false;

        // Listen for state
        AppController.getInstanceWithContext(this).addListenerUnique(this);

        // The theme is applied after the controller and helper instances are created above.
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
            // A non-numeric preference throws here and is ignored, so the refresh rate stays
            // unchanged.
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
                // Path segments cannot contain '/', so the link carries the service ref with ';'
                // in its place, and it is turned back here.
                final String serviceref = pathSegments.get(1).replace(";", "/");

                boolean movie = false;
                // A movie link needs at least five segments: play, service ref, the flag "1", the
                // file with ';' for '/', and the title. Shorter links are treated as live
                // services.
                if (pathSegments.size() >= 5) {
                    if ("1".equals(pathSegments.get(2))) {
                        movie = true;
                    }
                }

                // A fresh, empty event replaces the shared one before lookup. If the channel is
                // not found, it keeps no ref or name.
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
                        // The file name is embedded as a double-quoted literal, so quotes in it go
                        // through escapeQuotes first.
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
                                evt.setDescriptionExt(cursor.getString(cursor.getColumnIndexOrThrow("descriptionext")));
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

                                // Only the first matching row is used.
                                break;
                            }
                        } finally {
                            cursor.close();
                        }
                        // When no movie row matches the file, currentEvent becomes null and
                        // onCreate returns here. No stream, timers, help overlay or media session
                        // are set up.
                        currentEvent = evt;
                        if (currentEvent == null)
                            return;
                    }
                } else {
                    AppController.log("WatchNext/Recommendations: Svc to play: " + serviceref, false, false, false);
                    // Check if service is protected and not unlocked
                    final Set<String> strSet2 = ProfilePreferences.getInstance().getStringSet2("protected_bqs", new HashSet<String>());
                    final Set<String> strSet2Temp = ProfilePreferences.getInstance().getStringSet2("unlocked_bqs", new HashSet<String>());

                    final String bouquetId = AppController.getInstanceWithContext(this).getBouquetByName(bouquetRef) != null ? AppController.getInstanceWithContext(this).getBouquetByName(bouquetRef).bouquetId : "";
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
                // A null package or one of the internal engine names, EXO or SOFTWARE, keeps
                // playback in this activity. Any other value hands the event to that external app,
                // and the rest of the setup is skipped.
                if (pPackage != null && !"EXO".equals(pPackage) && !"SOFTWARE".equals(pPackage)) {
                    startExternalPlayer(this, currentEvent, pPackage);
                    return;
                }

            }

        }

        // Same placeholder rule as findNextEvent: null, empty or "*****" titles show the
        // no-details text.
        if (currentEvent != null && (currentEvent.getTitle() == null || currentEvent.getTitle().length() == 0
                || currentEvent.getTitle().equals("*****"))) {
            currentEvent.setTitle(getString(R.string.no_details));
        }

        transcodingEnabled = ProfilePreferences.getInstanceFor(this).getBoolean2("transcoding_enabled", false);
        final int transcodingBehaviour = ProfilePreferences.getInstanceFor(this)
                                                           .getIntValue(0, "transcoding_behaviour");

        AppController.log("refreshBottomBar start", false, false, false);
        refreshBottomBar(currentEvent);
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
        // busy is true when an automatic sleep timer other than "0" is set, or when any manual
        // sleep timer value is stored.
        if (!(value.length() > 0 && !"0".equals(value)) && !(value_manual.length() > 0)) {
            busy = false;
        } else {
            busy = true;
        }

        // Background timer
        try {
            // A timer left from an earlier start is cancelled so two minute ticks never run at
            // once.
            if (refreshTimer != null)
                refreshTimer.cancel();
            refreshTimer = new Timer();
            ActivityTimerTask clockTimerTask = new ActivityTimerTask(this, 0);
            // Seconds left until one second past the next full minute: at 12:00:45 this gives 60 -
            // 45 + 1 = 16 s, and at 12:00:00 it gives 61 s. Date.getSeconds() may return 60 or 61
            // during a leap second, which makes sec 1 or 0. The check below turns a zero delay
            // into a full minute.
            int sec =
                    60 - (new Date()).getSeconds() + 1;    // Calculate seconds before next full minute
            int delay = sec * 1000; // millis from seconds
            if (delay <= 0)
                delay = 60 * 1000;
            refreshTimer.schedule(clockTimerTask, delay, 60 * 1000L); // Repeat one timer every minute
        } catch (Exception e) {
            AppController.log("Timer exception: " + e.toString(), false, false, false);
        }

        if (!ProfilePreferences.getInstanceFor(this).getBoolean2("help_osd_v9", false)) {
            // The flag is stored before the overlay is built, so the help shows only once even if
            // this start is interrupted. The favorite hint below is shown at most once, and only
            // on a later start.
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

            // When up/down change channels, left/right carry the configurable actions, so only
            // their long-press labels are shown. The opposite holds in the else branch.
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
            // The overlay task first runs after 7 s and then every 5 s.
            t.schedule(new HelpOverlayTask(this, image, layout, t), 7000, 5000);
        } else if (!ProfilePreferences.getInstanceFor(this).getBoolean2("favorite_hint", false)) {
            ProfilePreferences.getInstanceFor(this).putBoolean("favorite_hint", true);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.favorite_hint_title);
            builder.setMessage(R.string.favorite_hint_msg);
            builder.setPositiveButton(R.string.ok, null);
            try {
                // Showing can fail while the activity is not in a usable state, and that failure
                // is ignored.
                builder.create().show();
            } catch (Exception e) {
            }
        }

        final ImageButton sp = (ImageButton) findViewById(R.id.imageButtonServicePrev);
        // Action 0 goes to the previous service and action 1 to the next.
        sp.setOnClickListener(new TimelineActionListener(this, 0));
        final ImageButton sn = (ImageButton) findViewById(R.id.imageButtonServiceNext);
        sn.setOnClickListener(new TimelineActionListener(this, 1));

        // The bouquet is loaded only for an event that is not finished.
        if (currentEvent != null && !currentEvent.isFinished()) {
            FragmentNavigator fn = FragmentNavigator.getInstance();
            fn.loadBouquet(this, bouquetRef);
        }

        // Acquire locks
        AppController.getInstanceWithContext(this).acquireWakeLocks(getApplicationContext(),
                                                                    false,
                                                                    true);

        // The session is created from API 21 on, when the voice preference is on (default true) or
        // voice is supported.
        if ((ProfilePreferences.getInstanceFor(this).getBoolean2("use_voice", true) || isVoiceSupported()) && Build.VERSION.SDK_INT >= 21) {
            AppController.log("MediaSession TV: Create", false, false, false);

            mediaSession = new MediaSessionCompat(this, BasePlayerActivity.class.getSimpleName(), null, null);
            mediaSession.setCallback(new android.support.v4.media.session.x_2(this, 2), null);
            mediaSession.a.m();
            // The session state is pushed before the session becomes active.
            updateMediaSession(true);
            mediaSession.setActive(true);
        }
        // Repeated because the movie path may have replaced currentEvent after the first call.
        setCurrentEvent(currentEvent);

        if (needsRestart) {
            // The shared flag is cleared before restarting, so the restart happens only once.
            needsRestart = false;
            restartPlayback();
        }
    }

}
