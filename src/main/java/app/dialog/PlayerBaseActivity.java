/*
 * Drives the overlay of a TV playback activity: the bottom progress and seek bar, the intermediate
 * menu with its audio and subtitle track lists, the teletext digit menu, channel number entry,
 * volume, and stopping players across lifecycle callbacks. Key presses enter through
 * dispatchKeyEvent, which sends them to handleTeletextKeyEvent while teletext is visible or to
 * handleKeyNavigation while the bottom bar is up. Both handlers update shared focus state
 * (focusedButtonId, menuSection, menuItemIndex, the scroll offsets, teletextSelection) and then
 * repaint through showIntermediateMenu, updateButtonStates or updateTeletextColors.
 * showIntermediateBottomBar resets that state and starts the hide timer task before it rebuilds
 * the menu. Subclasses supply time formatting, seek steps and per-channel defaults through the
 * abstract methods, and many methods cast this to TVVideoActivity, so the concrete subclass must
 * be that type.
 */
package app.dialog;

import android.app.PictureInPictureUiState;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.g_2;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.dialogs.PasswordDialog;

import app.dialog.AbstractPlaybackEngine;

import app.epg2.AppController;

import app.exo.player.ExoMediaPlayer;

import app.database.DatabaseHelper;
import format.DateFormatter;

import app.listener.ClickHandler;

import app.model2.EpgEvent2;
import app.model2.ServiceSettings;

import app.teletext.PageLink;
import app.teletext.TeletextSession;
import app.teletext.TeletextUtil;
import app.teletext.TeletextView;

import app.ui.ProfilePreferences;
import app.ui.TimeshiftManager;

import app.logging.Logger2;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.leanback.AsyncWorker;
import de.zenrotec.dreamepg.settings.SettingsMultiActivity;
import de.zenrotec.dreamepg.settings.SettingsTeletextActivity;
import de.zenrotec.dreamplayer.ImageButtonWithBubble;
import de.zenrotec.dvbc.tv.player.R;

import vlc.DeviceInfo;
import vlc.VlcPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The public fields below are mutable overlay state shared by the key handlers and the repaint
 * methods. A field's meaning here is fixed by how handleKeyNavigation, showIntermediateMenu and
 * updateButtonStates read it together, so changing one of them means checking all three.
 */
public abstract class PlayerBaseActivity extends BasePlayerActivity {

    /**
     * settingsShown and settingsSubMode are written as a pair: showDelaySettings sets them to true
     * and false, and hideSettings clears both.
     */
    public boolean settingsShown = false;
    public boolean settingsSubMode = false;
    /**
     * While channelNumberVisible is false, the next digit in appendChannelDigit starts a new
     * channelNumberText instead of appending to the old one.
     */
    public boolean channelNumberVisible;
    public String channelNumberText = "";
    /**
     * Replaced on every animateVolumeChange call, after the previous thread has been interrupted.
     */
    public VolumeFadeThread volumeAnimThread;
    /**
     * Single hide timer task. restartHideTimer and showProgressBar create it only when it is null.
     * showIntermediateBottomBar cancels it and replaces it. onPause and onDestroy cancel it.
     */
    public CheckedChangeListener hideTimerTask;
    /**
     * workaroundActive comes from the WORKAROUND_ACTIVE intent extra in onCreate and also sets
     * workaroundMode. showExternalPlayerDialog then preselects index 3.
     */
    public boolean workaroundActive;
    public boolean workaroundMode;
    public boolean bottomBarVisible;
    /**
     * Static, so the value survives the activity. When a hide timer already exists, the current
     * position is written here instead of starting a second task.
     */
    public static int cachedPosition;
    /**
     * setEventInfo sets these. When both dates are non-null, updateProgressDisplay takes the
     * progress range from them. isLiveEvent hides the right event panel and stops play/pause
     * select from calling releasePlayer.
     */
    public Date eventStart;
    public Date eventEnd;
    public boolean isLiveEvent;
    /**
     * -1 means no pause is recorded. onPause stores the wall-clock time and onResume resets the
     * value to -1.
     */
    public long pauseTimestamp = -1L;
    /**
     * View id of the control drawn as focused. The value -1 means focus is on the bookmark button
     * at focusedBookmarkIndex, which is -1 when no bookmark is focused.
     */
    public int focusedButtonId = de.zenrotec.dvbc.tv.player.R.id.imageButtonIntermediateButton2;
    public int focusedBookmarkIndex = -1;
    /**
     * menuSection 0 is the audio list, 1 the button row and 2 the subtitle list. menuItemIndex is
     * the absolute track index inside the active list, not a row in the visible window.
     */
    public int menuSection = 1;
    public int menuItemIndex = 0;
    /**
     * Both lists are rebuilt by showIntermediateMenu and hold only the rows of the current window,
     * at most six each, so their indices are offset by the matching scroll offset.
     */
    public final ArrayList<RadioButton> audioTrackButtons = new ArrayList<>();
    public final ArrayList<RadioButton> subtitleButtons = new ArrayList<>();
    /**
     * Track codes taken from the player's track list when the user selects an entry in section 0
     * or 2.
     */
    public int selectedAudioTrack = -1;
    public int selectedSubtitleTrack = -1;
    /**
     * Set for the duration of stopPip's background task when a fallback player exists. It is
     * cleared at once when there is none.
     */
    public boolean pipStopping;
    public boolean digitEntryPending;
    public boolean listenersAttached;
    /**
     * Suppresses key repeat in dispatchKeyEvent: set on the first ACTION_DOWN of a key isMediaKey
     * accepts and cleared on that key's ACTION_UP.
     */
    public boolean keyHeld;
    /**
     * Percent volume from 0 to 100, changed in steps of 10 by left and right on the mute button,
     * and set to 0 or 100 by toggleMute.
     */
    public int volumeLevel = 100;
    /**
     * Parallel lists: the button at index i seeks to the position at index i. Positions are 90 kHz
     * timestamps.
     */
    public final ArrayList<ImageButton> bookmarkButtons = new ArrayList<>();
    public final ArrayList<Long> bookmarkPositions = new ArrayList<>();
    /**
     * The worker started after each channel digit. It is cancelled and replaced on every new digit
     * and cancelled by hideChannelNumber.
     */
    public AsyncWorker channelNumberTask;
    /**
     * -1 when no secondary subtitle player is active. Otherwise it holds the encoded id (at most
     * -100000) passed to setSubtitleTrack, and showIntermediateMenu prefers it when marking the
     * checked subtitle row.
     */
    public int pendingSubtitleTrack = -1;
    public int pendingCounter = 0;
    /**
     * Filled once, on the first getScreenWidth call, and never refreshed afterwards.
     */
    public Integer cachedScreenWidth;
    /**
     * First absolute track index shown in each six-row window. showIntermediateMenu clamps it so
     * that the window stays full when there are more than six tracks.
     */
    public int audioScrollOffset = 0;
    public int subtitleScrollOffset = 0;
    /**
     * Recomputed by showIntermediateMenu. The left panel shares space with the audio list and the
     * right panel with the subtitle list.
     */
    public boolean eventInfoLeftVisible = true;
    public boolean eventInfoRightVisible = true;
    /**
     * teletextVisible2 is true while the teletext digit menu is shown. teletextSelection is the
     * focused cell in that menu: 0 to 9 are digits, -200, -300, -400 and -500 are the coloured
     * page cells, -1 is settings, and 5 is the centre cell the menu opens on.
     */
    public boolean teletextVisible2;
    public int teletextSelection = 5;
    /**
     * Started once by animateButtonBackground and not replaced while it is non-null.
     */
    public Thread fadeThread;

    /**
     * Compares the ro.product.brand system property, case-insensitively, against two brand
     * strings. The property is read once for each comparison.
     */
    public static boolean isAmazonOrXiaomi() {
        return "Amazon".equalsIgnoreCase(DeviceInfo.getSystemProperty("ro.product.brand")) || "Xiaomi".equalsIgnoreCase(DeviceInfo.getSystemProperty("ro.product.brand"));
    }

    /**
     * Maps only the top-row KEYCODE_0 to KEYCODE_9 constants to their digits. Any other key,
     * including numeric keypad codes, yields null, and isDigitKey relies on that null.
     */
    public static Integer keyToDigit(final int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_0) return 0;
        if (keyCode == KeyEvent.KEYCODE_1) return 1;
        if (keyCode == KeyEvent.KEYCODE_2) return 2;
        if (keyCode == KeyEvent.KEYCODE_3) return 3;
        if (keyCode == KeyEvent.KEYCODE_4) return 4;
        if (keyCode == KeyEvent.KEYCODE_5) return 5;
        if (keyCode == KeyEvent.KEYCODE_6) return 6;
        if (keyCode == KeyEvent.KEYCODE_7) return 7;
        if (keyCode == KeyEvent.KEYCODE_8) return 8;
        if (keyCode == KeyEvent.KEYCODE_9) return 9;
        return null;
    }

    /**
     * Maps a help index from 0 to 9 to a string resource. Any other index returns 0, so callers
     * must not pass the result to getString unchecked.
     */
    public static int helpStringRes(int index) {
        switch (index) {
            case 0: return R.string.help_channellist;
            case 1: return R.string.help_timeline;
            case 2: return R.string.help_channel_epg;
            case 3: return R.string.help_channel_switch;
            case 4: return R.string.help_channel_details;
            case 5: return R.string.help_teletext_short;
            case 6: return R.string.help_hbbtv_short;
            case 7: return R.string.help_audio_track;
            case 8: return R.string.subtitles;
            case 9: return R.string.toggle_mute;
            default: return 0;
        }
    }

    public static boolean isDigitKey(int keyCode) {
        return keyToDigit(keyCode) != null;
    }

    /**
     * Chooses one of three range modes: canEnterPip() (the mode the stream details prefix with
     * TIMESHIFT) in milliseconds, isSubtitleEnabled() in seconds or percent, and otherwise the EPG
     * event window in seconds. Both the ProgressBar and the SeekBar get the same max and progress,
     * and the mode then picks the widths and start/end labels. The stream details text and
     * bookmark buttons follow.
     */
    public final void updateProgressDisplay() {
        final TextView timeView = findViewById(R.id.textViewTime);
        if (timeView != null) {
            timeView.setText(DatabaseHelper.getShortTimeFormat().format(new Date()));
        }

        final ProgressBar progressBar = findViewById(R.id.progressBar);
        final SeekBar seekBar = findViewById(R.id.seekBar);
        int maxVal;
        int curVal;

        if (canEnterPip()) {
            // Both values are in milliseconds: the span from the TimeshiftManager start time to
            // g_2.c(), and lastCheckTime plus the player's seconds times 1000.
            maxVal = (int) (g_2.c() - TimeshiftManager.getInstance(this).getStartTime());
            curVal = player != null ? (int) (TimeshiftManager.getInstance(this).lastCheckTime + (player.getCurrentSeconds() * 1000)) : 0;
            findViewById(R.id.bottomLayoutSeekbar).setVisibility(View.VISIBLE);
        } else if (isSubtitleEnabled()) {
            maxVal = (int) (this.getDuration() / 1000);
            curVal = this.player.getCurrentSeconds();
            // A stream without a known duration falls back to a 0 to 100 scale from the fractional
            // position, so a position of 0.37 shows as 37 of 100.
            if (this.player != null && this.player.getDuration() <= 0L) {
                curVal = (int) (this.player.getPosition() * 100.0f);
                maxVal = 100;
            }

            progressBar.setVisibility(View.GONE);
            seekBar.setVisibility(View.VISIBLE);
            findViewById(R.id.bottomLayoutSeekbar).setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // Both values are in seconds. For an event from 20:00 to 21:30 shown at 20:45, max is
            // 5400 and progress is 2700. A zero-length event hides the seek row.
            if (this.eventStart != null && this.eventEnd != null) {
                maxVal = (int) ((this.eventEnd.getTime() - this.eventStart.getTime()) / 1000);
                curVal = (int) ((g_2.c() - this.eventStart.getTime()) / 1000);
                findViewById(R.id.bottomLayoutSeekbar).setVisibility(maxVal != 0 ? View.VISIBLE : View.GONE);
            } else {
                findViewById(R.id.bottomLayoutSeekbar).setVisibility(View.GONE);
                maxVal = curVal = 0;
            }
        }

        progressBar.setMax(maxVal);
        progressBar.setProgress(curVal);
        seekBar.setMax(maxVal);
        seekBar.setProgress(curVal);

        // Update seek time labels
        if (canEnterPip()) {
            // The progress bar is drawn 20 px wider than the seek bar, whose width depends on
            // getSeekBarWidth.
            findViewById(R.id.progressBar).getLayoutParams().width = getSeekBarWidth() + 20;
            findViewById(R.id.seekBar).getLayoutParams().width = getSeekBarWidth();

            // Timeshift values are milliseconds
            Calendar cal = Calendar.getInstance();
            // Calendar fields 11, 12, 13 and 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND.
            // Clearing today's time and then putting the whole millisecond count into MILLISECOND
            // lets the lenient Calendar carry it over, so 5,400,000 ms formats as 01:30:00.
            cal.set(11, 0);
            cal.set(12, 0);
            cal.set(13, 0);
            cal.set(14, maxVal);
            cal.add(13, 0);
            TextView remaining = findViewById(R.id.textViewSeekTimeRemaining);
            String endTime = DateFormatter.getInstance("HH:mm:ss").format(cal.getTime());
            remaining.setText(endTime);

            Calendar cal2 = Calendar.getInstance();
            cal2.set(11, 0);
            cal2.set(12, 0);
            cal2.set(13, 0);
            cal2.set(14, curVal);
            cal2.add(13, 0);
            TextView elapsed = findViewById(R.id.textViewSeekTimePlayed);
            String currentDisplay = DateFormatter.getInstance("HH:mm:ss").format(cal2.getTime());
            // Both strings have the fixed HH:mm:ss width, so comparing them as text compares the
            // times. The played label is capped at the end label when the position runs past it.
            elapsed.setText(currentDisplay.compareTo(endTime) <= 0 ? currentDisplay : endTime);
        } else if (isSubtitleEnabled()) {
            findViewById(R.id.progressBar).getLayoutParams().width = getSeekBarWidth() + 20;
            findViewById(R.id.seekBar).getLayoutParams().width = getSeekBarWidth();

            Calendar cal = Calendar.getInstance();
            cal.set(11, 0);
            cal.set(12, 0);
            cal.set(13, 0);
            cal.set(14, 0);
            // seekMode is filled lazily from the first nonzero player duration: 120000 gives
            // 120000 * 60 / 1000 = 7200. While it stays 0, both labels show percentages instead of
            // clock times.
            if (this.seekMode == 0 && this.player.getDuration() != 0L) {
                this.seekMode = (int) (this.player.getDuration() * 60L / 1000L);
            }
            cal.add(13, this.player.getCurrentSeconds());
            TextView remaining = findViewById(R.id.textViewSeekTimePlayed);
            String percentText;
            if (this.seekMode == 0) {
                int pct = (int) (this.player.getPosition() * 100.0f);
                // The fractional position can fall outside 0 to 1, so the percent is clamped to 0
                // through 100.
                if (pct > 100) pct = 100;
                if (pct < 0) pct = 0;
                percentText = pct + "%";
            } else {
                // While the player is missing or buffering, the played label shows zero time
                // instead of a stale position.
                if (this.player == null || this.player.isBuffering()) {
                    percentText = "00:00:00";
                } else {
                    percentText = DateFormatter.getInstance("HH:mm:ss").format(cal.getTime());
                }
            }
            remaining.setText(percentText);

            Calendar cal2 = Calendar.getInstance();
            cal2.set(11, 0);
            cal2.set(12, 0);
            cal2.set(13, 0);
            cal2.set(14, 0);
            cal2.add(13, (int) (this.getDuration() / 1000));
            TextView elapsed = findViewById(R.id.textViewSeekTimeRemaining);
            // In percent mode the end label is the constant " 100%". The progress bar is widened
            // by 280 instead of 20 to fill the space the time labels would use.
            if (this.seekMode == 0) {
                elapsed.setText(" 100%");
                findViewById(R.id.progressBar).getLayoutParams().width = getSeekBarWidth() + 280;
            } else {
                elapsed.setText(DateFormatter.getInstance("HH:mm:ss").format(cal2.getTime()));
            }
        } else {
            // EPG mode: labels are computed in whole minutes from midnight, but a known eventStart
            // or eventEnd replaces each computed value. With dates present the labels therefore
            // show the event's start and end times through formatTime.
            findViewById(R.id.progressBar).getLayoutParams().width = getSeekBarWidth() + 110;

            Calendar cal = Calendar.getInstance();
            cal.set(11, 0);
            cal.set(12, 0);
            // curVal is in seconds, so curVal / 60 adds whole minutes. For example 2700 s becomes
            // 00:45.
            cal.add(12, curVal / 60);
            TextView elapsed = findViewById(R.id.textViewSeekTimePlayed);
            if (this.eventStart != null) {
                elapsed.setText(this.formatTime(this.eventStart));
            } else {
                elapsed.setText(this.formatTime(cal.getTime()));
            }

            Calendar cal2 = Calendar.getInstance();
            cal2.set(11, 0);
            cal2.set(12, 0);
            // The right label is the remaining time, (maxVal - curVal) / 60 minutes, unless
            // eventEnd is set, in which case setTime overwrites it with the end time.
            cal2.add(12, (maxVal - curVal) / 60);
            if (this.eventEnd != null) {
                cal2.setTime(this.eventEnd);
            }
            ((TextView) findViewById(R.id.textViewSeekTimeRemaining)).setText(this.formatTime(cal2.getTime()));
        }

        // Stream details
        String details = "";
        // The details line joins an optional TIMESHIFT prefix, resolution, video codec, frame
        // rate, audio codec, an aspect label in parentheses, file system info and name. Optional
        // parts are added only when non-empty.
        if (this.player != null) {
            String desc = canEnterPip() ? "TIMESHIFT " : "";
            desc += this.player.getResolution() + " " + this.player.getVideoCodec().replace("Vetinari", "").trim();
            desc += this.player.getFrameRateText().length() > 0 ? " " + this.player.getFrameRateText() : "";
            desc += this.player.getAudioCodec().length() > 0 ? " " + this.player.getAudioCodec() : "";
            if (this.player.aspectMode != 0) {
                desc += " (";
                try {
                    // aspect_values_id and aspect_values are parallel arrays. The id that equals
                    // aspectMode as a string selects the label at the same index. When no id
                    // matches, or the lookup throws (for example because contextRef holds no
                    // context), the raw number is shown instead.
                    String[] aspectIds = ((Context) this.player.contextRef.get()).getResources().getStringArray(R.array.aspect_values_id);
                    int i = 0;
                    boolean found = false;
                    for (String aspectId : aspectIds) {
                        if (aspectId.equals(String.valueOf(this.player.aspectMode))) {
                            desc += ((Context) this.player.contextRef.get()).getResources().getStringArray(R.array.aspect_values)[i];
                            found = true;
                            break;
                        }
                        i++;
                    }
                    if (!found) desc += String.valueOf(this.player.aspectMode);
                } catch (Exception e) {
                    desc += String.valueOf(this.player.aspectMode);
                }
                desc += ")";
            }
            desc += this.player.getFileSystemInfo().length() > 0 ? " " + this.player.getFileSystemInfo() : "";
            desc += this.player.getName().length() > 0 ? " " + this.player.getName() : "";
            details = desc;
        }
        ((TextView) findViewById(R.id.textViewStreamDetails)).setText(details);

        // Bookmarks
        final ArrayList<Long> positions = new ArrayList<>();
        final ArrayList<ImageButton> bookmarkButtons = this.bookmarkButtons;
        // Returns once bookmark buttons exist, so later refreshes do not add duplicates. The
        // buttons are only built while the list is empty.
        if (bookmarkButtons.size() != 0) return;

        double lastRatio = 0.0;
        int offset = 0;
        for (Long pos : positions) {
            // Each position is turned into a fraction of player.startOffset after converting 90
            // kHz ticks to seconds. An entry gets a button only if it is the first one or lies
            // more than 0.05 beyond the previous fraction. Margins are relative to the running
            // offset: ratio 0.2 gives margin 300 and offset 380, then ratio 0.5 gives margin 750 -
            // 380 = 370.
            double ratio = pos / 90000.0 / (double) this.player.startOffset;
            if (lastRatio == 0.0 || ratio - lastRatio > 0.05) {
                int marginLeft = (int) (1500.0 * ratio - offset);
                if (marginLeft > 0) {
                    ImageButton imageButton = new ImageButton(this);
                    imageButton.setPadding(10, 10, 10, 10);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                    params.setMargins(marginLeft, 0, 0, 0);
                    imageButton.setLayoutParams(params);
                    imageButton.setFocusable(true);
                    imageButton.setClickable(true);
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.baseline_bookmark_border_white_24dp));
                    imageButton.setBackground(getResources().getDrawable(R.drawable.buttonround_trans));
                    offset += marginLeft + 80;
                    ((LinearLayout) findViewById(R.id.movieBookmarksLayout)).addView(imageButton);
                    bookmarkButtons.add(imageButton);
                    bookmarkPositions.add(pos);
                }
            }
            // lastRatio advances even for skipped entries, so closely spaced positions are
            // measured against their direct predecessor, not the last drawn button.
            lastRatio = ratio;
        }
    }

    /**
     * Null titles become empty strings. Titles longer than 50 characters are cut to 50 characters
     * plus "...". An empty next title hides its view and adds 20 px of top padding to the bottom
     * table. The new dates and seekMode are stored before updateProgressDisplay reads them.
     */
    public final void setEventInfo(String title, String nextTitle, Date startDate, Date endDate,
                                  Bitmap picon, boolean liveEvent, int seekMode) {
        String leftTitle = title != null ? title : "";
        String rightTitle = nextTitle != null ? nextTitle : "";
        this.eventStart = startDate;
        this.eventEnd = endDate;
        this.isLiveEvent = liveEvent;
        this.seekMode = seekMode;

        TextView titleLeft = findViewById(R.id.textViewTitle);
        if (titleLeft != null) {
            if (leftTitle.length() > 50) leftTitle = leftTitle.substring(0, 50) + "...";
            titleLeft.setText(leftTitle);
        }

        if (rightTitle.length() > 50) rightTitle = rightTitle.substring(0, 50) + "...";
        TextView titleRight = findViewById(R.id.textViewTitleNext);
        View bottomLayout = findViewById(R.id.tableLayoutBottom2);

        if (rightTitle.length() == 0) {
            titleRight.setVisibility(View.GONE);
            bottomLayout.setPadding(0, 20, 0, 0);
        } else {
            bottomLayout.setPadding(0, 0, 0, 0);
            titleRight.setVisibility(View.VISIBLE);
            titleRight.setText(rightTitle);
        }

        ((ImageView) findViewById(R.id.imagePicon)).setImageBitmap(picon);
        updateProgressDisplay();
    }

    /**
     * Reports whether the progress bar layout is visible. dispatchKeyEvent combines this with
     * isSubtitleEnabled to decide whether keys go to handleKeyNavigation.
     */
    @Override
    public final boolean isTeletextAvailable() {
        return findViewById(R.id.progressBarLayout).getVisibility() == View.VISIBLE;
    }

    /**
     * Rebuilds the intermediate menu from the current state: event panels, listeners, and the
     * audio and subtitle windows. handleKeyNavigation calls it after every section or index
     * change, so its visibility rules depend on menuSection and the scroll offsets being set
     * first.
     */
    public final void showIntermediateMenu() {
        findViewById(R.id.intermediateMenu).setVisibility(View.VISIBLE);
        findViewById(R.id.intermediateMenu).bringToFront();
        findViewById(R.id.intermediateMenu).getVisibility();

        // Requesting focus and then clearing it leaves no Android view focused. The focus the user
        // sees is drawn by updateButtonStates through backgrounds keyed on focusedButtonId.
        int defaultFocusId = this.getDefaultFocusId();
        findViewById(defaultFocusId).requestFocus();
        findViewById(defaultFocusId).clearFocus();

        TVVideoActivity activity = (TVVideoActivity) this;
        String leftEventInfo = "";
        String rightEventInfo = "";
        String leftEventTitle = "";
        String rightEventTitle = "";

        if (ProfilePreferences.getInstanceFor(activity).getBoolean2("show_event_info", true)) {
            if (TVVideoActivity.currentEvent2 != null) {
                leftEventInfo = TVVideoActivity.currentEvent2.getDescription(true);
            }

            EpgEvent2 nextMovie = TVVideoActivity.findNextEvent(activity);
            if (nextMovie != null) {
                rightEventInfo = nextMovie.getDescription(true);
            }

            if (TVVideoActivity.currentEvent2 != null) {
                leftEventTitle = activity.getString(R.string.now) + ": " + TVVideoActivity.currentEvent2.getTitle();
            }

            if (TVVideoActivity.currentEvent2 != null && TVVideoActivity.currentEvent2.nextEvent != null) {
                rightEventTitle = activity.getString(R.string.soon) + ": " + TVVideoActivity.currentEvent2.nextEvent.getTitle();
            }

            // The left panel is shown only outside the audio list (menuSection at least 1) and
            // with a non-empty description. The right panel is shown only outside the subtitle
            // list (menuSection at most 1), with a description, and not for live events. Each
            // panel, when shown, hides the track list that shares its space.
            eventInfoLeftVisible = ProfilePreferences.getInstanceFor(activity).getBoolean2("show_event_info", true) && menuSection >= 1 && leftEventTitle != null && leftEventInfo.length() > 0;
            eventInfoRightVisible = ProfilePreferences.getInstanceFor(activity).getBoolean2("show_event_info", true) && menuSection <= 1 && rightEventTitle != null && rightEventInfo.length() > 0 && !isLiveEvent;

            ((TextView) findViewById(R.id.textViewEventInfoLeft)).setText(leftEventInfo != null ? leftEventInfo : "");
            ((TextView) findViewById(R.id.textViewEventInfoRight)).setText(rightEventInfo != null ? rightEventInfo : "");
            ((TextView) findViewById(R.id.textViewEventInfoLeftTitle)).setText(leftEventTitle != null ? leftEventTitle : "");
            ((TextView) findViewById(R.id.textViewEventInfoRightTitle)).setText(rightEventTitle != null ? rightEventTitle : "");
        } else {
            eventInfoLeftVisible = false;
            eventInfoRightVisible = false;
        }

        // Click and seek listeners are attached only on the first call. The flag keeps repeated
        // rebuilds from creating new listener objects each time.
        if (!listenersAttached) {
            listenersAttached = true;
            findViewById(R.id.imageButtonIntermediateButton2).setOnClickListener(new KeyListenerImpl(this, 3));
            findViewById(R.id.imageButtonPiP).setOnClickListener(new KeyListenerImpl(this, 4));
            findViewById(R.id.imageButtonIntermediateButton1).setOnClickListener(new KeyListenerImpl(this, 5));
            findViewById(R.id.imageButtonPlay).setOnClickListener(new KeyListenerImpl(this, 6));
            findViewById(R.id.imageButtonTeletext).setOnClickListener(new KeyListenerImpl(this, 0));
            findViewById(R.id.imageButtonPause).setOnClickListener(new KeyListenerImpl(this, 1));
            ((SeekBar) findViewById(R.id.seekBar)).setOnClickListener(new KeyListenerImpl(this, 2));
            ((SeekBar) findViewById(R.id.seekBar)).setOnSeekBarChangeListener(new SeekBarListener(this));
        }

        // The audio container is emptied completely before it is refilled, and audioTrackButtons
        // is cleared with it so the list matches the new rows.
        ViewGroup audioMenu = findViewById(R.id.intermediateMenuAudio);
        for (int i = audioMenu.getChildCount() - 1; i >= 0; i--) {
            if (audioMenu.getChildAt(i) instanceof RadioButton) {
                audioMenu.removeViewAt(i);
            }
        }
        audioMenu.removeAllViews();
        final ArrayList<RadioButton> audioTrackButtons = this.audioTrackButtons;
        audioTrackButtons.clear();

        // Shows a window of at most six tracks. With six or fewer tracks the offset is reset to 0.
        // Otherwise it is clamped to size - 6: with 10 tracks and offset 8, the offset becomes 4
        // and rows 4 to 9 are shown. index counts every track, so each button gets its absolute
        // track index.
        int visibleAudioCount = 0;
        if (this.player.getAudioTracks() != null) {
            if (this.player.getAudioTracks().size() <= 6) {
                this.audioScrollOffset = 0;
            } else if (this.audioScrollOffset > this.player.getAudioTracks().size() - 6) {
                this.audioScrollOffset = this.player.getAudioTracks().size() - 6;
            }

            int index = 0;
            for (Object track : this.player.getAudioTracks()) {
                if (index >= this.audioScrollOffset && index < this.audioScrollOffset + 6) {
                    RadioButton rb = this.createTrackButton(0, index++,
                            ((PageLabel) track).label,
                            ((PageLabel) track).code == this.player.getAudioTrackId());
                    audioMenu.addView(rb);
                    audioTrackButtons.add(rb);
                    visibleAudioCount++;
                } else {
                    index++;
                }
            }
        }
        // The audio list needs at least two visible tracks and must not compete with the left
        // event panel.
        findViewById(R.id.intermediateMenuAudio).setVisibility(
                visibleAudioCount > 1 && !eventInfoLeftVisible ? View.VISIBLE : View.GONE);

        final ArrayList<RadioButton> subtitleButtons = this.subtitleButtons;
        subtitleButtons.clear();
        ViewGroup subMenu = findViewById(R.id.intermediateMenuSubtitles);
        for (int i = subMenu.getChildCount() - 1; i >= 0; i--) {
            if (subMenu.getChildAt(i) instanceof RadioButton) {
                subMenu.removeViewAt(i);
            }
        }

        int visibleSubCount = 0;
        // Uses the same six-row window as the audio list. The checked row compares against
        // pendingSubtitleTrack while a secondary subtitle player is active, and against the
        // player's own subtitle id otherwise.
        if (this.player.getSubtitleTracks().size() > 0) {
            ArrayList subTracks = new ArrayList();
            ArrayList subLabels = new ArrayList();

            if (this.player.getSubtitleTracks().size() <= 6) {
                this.subtitleScrollOffset = 0;
            } else if (this.subtitleScrollOffset > this.player.getSubtitleTracks().size() - 6) {
                this.subtitleScrollOffset = this.player.getSubtitleTracks().size() - 6;
            }

            int index = 0;
            for (Object trackLabel : this.player.getSubtitleTracks()) {
                if (index >= this.subtitleScrollOffset && index < this.subtitleScrollOffset + 6) {
                    subTracks.add(((PageLabel) trackLabel).code);
                    subLabels.add(((PageLabel) trackLabel).label);

                    int idx = index++;
                    int effectiveSub = this.pendingSubtitleTrack != -1 ? this.pendingSubtitleTrack : this.player.getSubtitleTrackId();
                    boolean isSelected = ((PageLabel) trackLabel).code == effectiveSub;

                    RadioButton rb = this.createTrackButton(2, idx, ((PageLabel) trackLabel).label, isSelected);
                    subMenu.addView(rb);
                    subtitleButtons.add(rb);
                    visibleSubCount++;
                } else {
                    index++;
                }
            }
        }

        findViewById(R.id.intermediateMenuEventInfoLeft).setVisibility(eventInfoLeftVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.intermediateMenuEventInfoRight).setVisibility(eventInfoRightVisible ? View.VISIBLE : View.GONE);
        // A single subtitle track is enough to show the list, unlike audio, which needs two.
        findViewById(R.id.intermediateMenuSubtitles).setVisibility(
                visibleSubCount > 0 && !eventInfoRightVisible ? View.VISIBLE : View.GONE);

        // The drawable backgrounds reset the highlight to the second button, matching the default
        // focus before updateButtonStates repaints.
        findViewById(R.id.imageButtonIntermediateButton1)
                .setBackground(getResources().getDrawable(R.drawable.buttonround_trans));
        findViewById(R.id.imageButtonIntermediateButton2)
                .setBackground(getResources().getDrawable(R.drawable.buttonround_selected));
        findViewById(R.id.imageButtonTeletext).setVisibility(isChannelListShown() ? View.VISIBLE : View.GONE);

        // The badge numbers are the track count minus one. Simple UI mode or an empty list clears
        // them.
        if (findViewById(R.id.imageButtonAudiotracks) instanceof ImageButtonWithBubble) {
            if (this.player != null && this.player.getAudioTracks().size() > 0 && !AppController.isSimpleUi()) {
                ((ImageButtonWithBubble) findViewById(R.id.imageButtonAudiotracks))
                        .setBubbleValue(String.valueOf(this.player.getAudioTracks().size() - 1));
            } else {
                ((ImageButtonWithBubble) findViewById(R.id.imageButtonAudiotracks)).setBubbleValue(null);
            }
            if (this.player != null && this.player.getSubtitleTracks().size() > 0 && !AppController.isSimpleUi()) {
                ((ImageButtonWithBubble) findViewById(R.id.imageButtonSubtitles))
                        .setBubbleValue(String.valueOf(this.player.getSubtitleTracks().size() - 1));
            } else {
                ((ImageButtonWithBubble) findViewById(R.id.imageButtonSubtitles)).setBubbleValue(null);
            }
        }
    }

    /**
     * When a hide timer task already exists, only the static cachedPosition is updated. Otherwise
     * a new task starts on its own pool with one core thread, at most two threads and a fair queue
     * of two.
     */
    public final void restartHideTimer() {
        if (this.hideTimerTask != null) {
            cachedPosition = this.getCurrentPosition();
        } else {
            this.hideTimerTask = new CheckedChangeListener(this, this.getCurrentPosition(), 0);
            this.hideTimerTask.executeOnExecutor(
                    new ThreadPoolExecutor(1, 2, 10L, TimeUnit.SECONDS,
                            new ArrayBlockingQueue(2, true)),
                    new Void[0]);
        }
    }

    /**
     * Track ids at or below -100000 select a subtitle track on a secondary ExoMediaPlayer. The id
     * is decoded as |100000 + trackId|, so -100002 gives track 2. Any other id goes to the main
     * player and stops the secondary one.
     */
    public final void setSubtitleTrack(int trackId) {
        if (trackId <= -100000) {
            this.pendingSubtitleTrack = trackId;
            if (this.exoPlayer != null) {
                // syncPlayerPosition then moves the secondary player to the main player's
                // position.
                this.exoPlayer.setSubtitleTrack(Math.abs(Math.abs(-100000) + trackId));
                this.syncPlayerPosition();
            } else {
                // Create internal ExoPlayer with specific subtitle track
                TVVideoActivity activity = (TVVideoActivity) this;
                // activity is this, so activity.exoPlayer is the same field already found null
                // above.
                if (activity.exoPlayer == null) {
                    // The source settings are switched to subtitle-only, with no video output and
                    // empty weak references for every surface. The secondary player then renders
                    // into the exo_subtitles view, which is brought to the front.
                    PlayerSettings exoSettings = activity.getCurrentSource();
                    exoSettings.subtitleOnly = true;
                    exoSettings.videoOutput = 0;
                    exoSettings.exoSurfaceView = new WeakReference<>(null);
                    exoSettings.exoSurfaceRef = new WeakReference<>(null);
                    exoSettings.videoRef = new WeakReference<>(null);

                    EpgEvent2 event = TVVideoActivity.currentEvent2;
                    activity.exoPlayer = new ExoMediaPlayer(activity);
                    activity.exoPlayer.initialize(activity, exoSettings, activity, false, true, false, false);
                    activity.findViewById(R.id.exo_subtitles).bringToFront();
                    activity.exoPlayer.startPlayback(
                            TVVideoActivity.buildStreamUrl(activity, activity.externalPlayer,
                                    TimeshiftManager.getInstance(activity).recording, event),
                            event.getChannelName(),
                            event.isRadio,
                            event.duration,
                            event.isRecording()
                    );
                    activity.exoPlayer.startStream();
                }
                // The progress layout is raised above the subtitle view, and the main player's own
                // subtitle track is set to -1 so only one source renders subtitles.
                activity.findViewById(R.id.progressBarLayout).bringToFront();
                this.player.setSubtitleTrack(-1);
                findViewById(R.id.progressBarLayout).bringToFront();
            }
            return;
        }

        final boolean result = this.player.setSubtitleTrack(trackId);
        AppController.log("Setting subtitle track: " + trackId + " Current: " + this.player.getSubtitleTrack() + " Result: " + result, false, false, false);

        // Choosing a main-player track tears down the secondary subtitle player and clears
        // pendingSubtitleTrack, so the checked row follows the main player again.
        if (this.exoPlayer != null) {
            findViewById(R.id.exo_subtitles).setVisibility(View.GONE);
            this.exoPlayer.stopMedia(true, false, true);
            this.exoPlayer = null;
            this.pendingSubtitleTrack = -1;
        }
    }

    /**
     * Logs the old and new level. Any exception from the player is logged and swallowed, so volume
     * changes do not stop key handling.
     */
    public final void setMediaVolume(int volumePercent) {
        try {
            if (this.player != null) {
                AppController.log("Mediaplayer volume: " + this.player.getVolumeLevel(), false, false, false);
                AppController.log("Setting mediaplayer volume to: " + volumePercent + "%", false, false, false);
                this.player.setVolume(volumePercent);
            }
        } catch (Exception e) {
            AppController.logException("Error setVolume", e);
        }
    }

    /**
     * Opens the settings panel for the audio delay and does nothing when there is no player.
     * getAudioDelay is divided by 1000 for display, so 250000 shows as "250 ms". The
     * channel-default checkbox reflects isDefaultChannel.
     */
    public final void showDelaySettings() {
        if (this.player != null) {
            this.releasePlayer();
            ((TextView) findViewById(de.zenrotec.dvbc.tv.player.R.id.textViewSettingsTitle)).setText(getString(de.zenrotec.dvbc.tv.player.R.string.stg_delay));
            this.settingsShown = true;
            this.settingsSubMode = false;
            findViewById(de.zenrotec.dvbc.tv.player.R.id.settingsLayout).bringToFront();
            findViewById(de.zenrotec.dvbc.tv.player.R.id.settingsLayout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(de.zenrotec.dvbc.tv.player.R.id.textViewSettingValue)).setText((this.player.getAudioDelay() / 1000L) + " ms");
            ((CheckBox) findViewById(de.zenrotec.dvbc.tv.player.R.id.checkboxDefault)).setVisibility(View.VISIBLE);
            CheckBox checkDefaultChannel = (CheckBox) findViewById(de.zenrotec.dvbc.tv.player.R.id.checkboxDefaultChannel);
            checkDefaultChannel.setVisibility(View.VISIBLE);
            checkDefaultChannel.setChecked(this.isDefaultChannel());
            this.refreshSettingsDisplay();
        }
    }

    /**
     * Builds parallel lists of track codes and labels. The selected position is that of the
     * current track, or 0 when none matches.
     */
    public final void showAudioTrackDialog() {
        if (this.player.getAudioTracks() != null) {
            ArrayList<Integer> trackIds = new ArrayList<>();
            ArrayList<String> trackLabels = new ArrayList<>();
            if (this.player.getAudioTracks() != null) {
                boolean isDefault = false;
                int selectedIndex = 0;
                int position = 0;
                for (Object track : this.player.getAudioTracks()) {
                    if (((PageLabel) track).code == this.player.getAudioTrackId()) {
                        selectedIndex = position;
                    }
                    position++;
                    trackIds.add(((PageLabel) track).code);
                    trackLabels.add(((PageLabel) track).label);
                }

                // Setting TVVideoActivity.initialized makes onStop return early, so the player is
                // not stopped and the activity not finished while the dialog activity covers it.
                TVVideoActivity.initialized = true;
                Intent intent = new Intent(this, SettingsMultiActivity.class);
                intent.putExtra("multi", "audiotrack");
                if (!this.isSubtitleEnabled()) {
                    TVVideoActivity activity = (TVVideoActivity) this;
                    ServiceSettings serviceSettings;
                    // The channel-default box starts checked only when stored service settings for
                    // the current event's service exist and hold an audio value of 0 or more.
                    if (TVVideoActivity.currentEvent2 != null
                            && (serviceSettings = AppController.getDatabase(activity).getServiceSettings(TVVideoActivity.currentEvent2.getServiceRef())) != null
                            && serviceSettings.audio >= 0) {
                        isDefault = true;
                    }
                }
                intent.putExtra("channeldefault", isDefault);
                intent.putExtra("channeldefault_visible", !this.isSubtitleEnabled());
                intent.putExtra("selected", selectedIndex);
                intent.putIntegerArrayListExtra("values", trackIds);
                intent.putStringArrayListExtra("labels", trackLabels);
                intent.putExtra("dialogid", 1);
                intent.putExtra("title", this.getString(de.zenrotec.dvbc.tv.player.R.string.dialog_audiotrack));
                this.startActivity(intent);
            }
        }
    }

    /**
     * Does nothing in PiP mode. The layout is hidden unless isRecording is true, or hideEventInfo
     * is true with the ui_info_event preference on, or showBufferIndicator is true with the
     * ui_info_start preference on.
     */
    public final void showProgressBar(final boolean isRecording, final boolean hideEventInfo, final boolean showBufferIndicator) {
        if (this.isInPipMode()) return;

        findViewById(R.id.layoutSubtitles).setVisibility(View.GONE);

        if (!isRecording
                && (!hideEventInfo || !ProfilePreferences.getInstanceFor((TVVideoActivity) this).getBoolean2("ui_info_event", true))
                && (!showBufferIndicator || !ProfilePreferences.getInstanceFor((TVVideoActivity) this).getBoolean2("ui_info_start", true))) {
            ((LinearLayout) findViewById(R.id.progressBarLayout)).setVisibility(View.GONE);
            return;
        }

        LinearLayout progressLayout = findViewById(R.id.progressBarLayout);
        progressLayout.setVisibility(View.VISIBLE);

        // When a fallback player is present, the overlay flag is turned off on the PiP surface for
        // an ExoMediaPlayer, and the layout is raised so the bar draws above the video surfaces.
        if (fallbackPlayer != null) {
            if (fallbackPlayer instanceof ExoMediaPlayer) {
                ((SurfaceView) findViewById(R.id.player_surface_pip)).setZOrderMediaOverlay(false);
            }
            progressLayout.bringToFront();
        }

        if (exoPlayer != null) {
            progressLayout.bringToFront();
        }

        findViewById(R.id.seekBar).setVisibility(isSubtitleEnabled() ? View.VISIBLE : View.GONE);
        findViewById(R.id.tableRowBookmarks).setVisibility(isSubtitleEnabled() ? View.VISIBLE : View.GONE);
        findViewById(R.id.progressBar).setVisibility(!isSubtitleEnabled() ? View.VISIBLE : View.GONE);
        // The bottom row is hidden only when isSubtitleEnabled, the small playbar preference is
        // on, and the bottom bar is not open.
        findViewById(R.id.tableRowBottom).setVisibility(isSubtitleEnabled() && ProfilePreferences.getInstanceFor((TVVideoActivity) this).getBoolean2("show_small_playbar", true) && !bottomBarVisible ? View.GONE : View.VISIBLE);

        // Same timer rule as restartHideTimer. The display is refreshed before the task is
        // created, so the task starts from the current values.
        if (this.hideTimerTask != null) {
            cachedPosition = this.getCurrentPosition();
            this.updateProgressDisplay();
        } else {
            this.updateProgressDisplay();
            this.hideTimerTask = new CheckedChangeListener(this, this.getCurrentPosition(), 0);
            this.hideTimerTask.executeOnExecutor(
                    new ThreadPoolExecutor(1, 2, 10L, TimeUnit.SECONDS,
                            new ArrayBlockingQueue(2, true)),
                    new Void[0]);
        }
    }

    /**
     * Any running PiP fallback is stopped before the platform PiP request is made.
     */
    @Override
    public boolean enterPipMode() {
        this.stopPip();
        return super.enterPipMode();
    }

    /**
     * Builds a 15-entry label list: indices 0 to 6 are internal decoders and 7 to 14 are external
     * players. The selected extra is an index into this list.
     */
    public final void showExternalPlayerDialog() {
        String model = Build.MODEL;
        // The suffix is appended only to the fourth internal label, for one device model code.
        String androidTvSuffix = model != null && model.toUpperCase().equalsIgnoreCase("AFTT") ? " (Fire TV Stick 2)" : "";
        ArrayList<String> playerLabels = new ArrayList<>();

        String internalPlayer = this.getString(de.zenrotec.dvbc.tv.player.R.string.internal) + " " + this.getString(de.zenrotec.dvbc.tv.player.R.string.dec_1);
        String apkPlayer = this.getString(de.zenrotec.dvbc.tv.player.R.string.internal) + " " + this.getString(de.zenrotec.dvbc.tv.player.R.string.dec_2);
        String software = this.getString(de.zenrotec.dvbc.tv.player.R.string.internal) + " " + this.getString(de.zenrotec.dvbc.tv.player.R.string.dec_3);
        String surface = this.getString(de.zenrotec.dvbc.tv.player.R.string.internal) + " " + this.getString(de.zenrotec.dvbc.tv.player.R.string.dec_4) + androidTvSuffix;
        String decoder5 = this.getString(de.zenrotec.dvbc.tv.player.R.string.internal) + " " + this.getString(de.zenrotec.dvbc.tv.player.R.string.dec_5);
        String decoder6 = this.getString(de.zenrotec.dvbc.tv.player.R.string.internal) + " " + this.getString(de.zenrotec.dvbc.tv.player.R.string.dec_6);
        String decoder7 = this.getString(de.zenrotec.dvbc.tv.player.R.string.internal) + " " + this.getString(de.zenrotec.dvbc.tv.player.R.string.dec_7);

        Logger2.addAll(playerLabels, internalPlayer, apkPlayer, software, surface);
        Logger2.addAll(playerLabels, decoder5, decoder6, decoder7, "MXPlayer Free");
        Logger2.addAll(playerLabels,
                "MXPlayer Pro", "VLC Player", "VLC Player (Beta)",
                "Archos Video Player");
        playerLabels.add("Archos Video Player Pro");
        playerLabels.add("BSPlayer Free");
        playerLabels.add("BSPlayer Pro");

        TVVideoActivity activity = (TVVideoActivity) this;
        String playerPkg = TVVideoActivity.getPlayerPackage(activity, TVVideoActivity.currentEvent2);
        // currentPlayer maps the stored player package: "EXO" gives 6, the eight external package
        // names give 7 to 14 in label order, "SOFTWARE" or workaroundMode gives 3, and anything
        // else 0. Without a package, software playback or workaroundMode gives 3, otherwise 0.
        int selectedPlayer = 6;
        boolean isDefault = false;
        int currentPlayer;
        if (playerPkg != null) {
            currentPlayer = "EXO".equals(playerPkg) ? 6 : 0;
            if (!"SOFTWARE".equals(playerPkg) && !this.workaroundMode) {
                if ("com.mxtech.videoplayer.ad".equals(playerPkg)) {
                    currentPlayer = 7;
                } else if ("com.mxtech.videoplayer.pro".equals(playerPkg)) {
                    currentPlayer = 8;
                } else if ("org.videolan.vlc".equals(playerPkg)) {
                    currentPlayer = 9;
                } else if ("org.videolan.vlc.debug".equals(playerPkg)) {
                    currentPlayer = 10;
                } else if ("com.archos.mediacenter.videofree".equals(playerPkg)) {
                    currentPlayer = 11;
                } else if ("com.archos.mediacenter.video".equals(playerPkg)) {
                    currentPlayer = 12;
                } else if ("com.bsplayer.bspandroid.free".equals(playerPkg)) {
                    currentPlayer = 13;
                } else if ("com.bsplayer.bspandroid.full".equals(playerPkg)) {
                    currentPlayer = 14;
                }
            } else {
                currentPlayer = 3;
            }
        } else if (!this.workaroundMode && !this.isSoftwarePlayback()) {
            currentPlayer = 0;
        } else {
            currentPlayer = 3;
        }

        // When shouldUseExoPlayer(currentSource) is false, hardwareDecoding values 0 to 5
        // preselect the same index and other values fall back to currentPlayer. When it is true,
        // index 6 stays selected.
        if (!this.shouldUseExoPlayer(this.currentSource)) {
            int profileMappedPlayer = this.currentSource.hardwareDecoding;
            if (profileMappedPlayer == 0) {
                selectedPlayer = 0;
            } else if (profileMappedPlayer == 1) {
                selectedPlayer = 1;
            } else if (profileMappedPlayer == 2) {
                selectedPlayer = 2;
            } else if (profileMappedPlayer == 3) {
                selectedPlayer = 3;
            } else if (profileMappedPlayer == 4) {
                selectedPlayer = 4;
            } else if (profileMappedPlayer == 5) {
                selectedPlayer = 5;
            } else {
                selectedPlayer = currentPlayer;
            }
        }

        TVVideoActivity.initialized = true;
        Intent settingsIntent = new Intent(this, SettingsMultiActivity.class);
        settingsIntent.putExtra("multi", "audiotrack");
        if (!this.isSubtitleEnabled()) {
            ServiceSettings serviceSettings;
            // The channel-default box starts checked when stored service settings name a player or
            // have hw other than -1.
            if (TVVideoActivity.currentEvent2 != null
                    && (serviceSettings = AppController.getDatabase(activity).getServiceSettings(TVVideoActivity.currentEvent2.getServiceRef())) != null
                    && (serviceSettings.player != null || serviceSettings.hw != -1)) {
                isDefault = true;
            }
        }

        settingsIntent.putExtra("channeldefault", isDefault);
        settingsIntent.putExtra("channeldefault_visible", !this.isSubtitleEnabled());
        settingsIntent.putExtra("globaldefault_visible", true);
        settingsIntent.putExtra("selected", selectedPlayer);
        settingsIntent.putStringArrayListExtra("labels", playerLabels);
        settingsIntent.putExtra("dialogid", 3);
        settingsIntent.putExtra("title", this.getString(de.zenrotec.dvbc.tv.player.R.string.dialog_external_player));
        this.startActivity(settingsIntent);
    }

    /**
     * The pressed button gets the selected background at once. The fade thread is created only
     * when none exists yet, so rapid presses reuse the running one.
     */
    public final void animateButtonBackground(Drawable selected, Drawable unselected, int viewId) {
        findViewById(viewId).setBackground(selected);
        if (this.fadeThread == null) {
            this.fadeThread = new ListLoaderContext(this, unselected);
            this.fadeThread.start();
        }
    }

    /**
     * Opens the bottom bar with fresh state, but is ignored while PiP is both requested and
     * active.
     */
    public final void showIntermediateBottomBar() {

        if (this.isInPipMode() && BasePlayerActivity.inPictureInPicture) {
            AppController.log("Ignoring showIntermediateBottomBar because in PiPMode", false, false, false);
            return;
        }

        if (this.hideTimerTask != null) {
            this.hideTimerTask.cancel(true);
        }

        // The old timer is cancelled and a new one is created with the ui_delay preference (8000
        // by default). allowCoreThreadTimeOut lets the pool's thread end after 10 idle seconds.
        int hideDelay = ProfilePreferences.getInstanceFor((TVVideoActivity) this).getIntValue(8000, "ui_delay");
        this.hideTimerTask = new CheckedChangeListener(this, hideDelay, 0);
        ThreadPoolExecutor hideExecutor = new ThreadPoolExecutor(1, 2, 10L, TimeUnit.SECONDS,
                new ArrayBlockingQueue(2, true));
        hideExecutor.allowCoreThreadTimeOut(true);
        this.hideTimerTask.executeOnExecutor(hideExecutor, new Void[0]);

        this.bottomBarVisible = true;
        this.findViewById(R.id.seekBar).setVisibility(this.isSubtitleEnabled() ? View.VISIBLE : View.GONE);
        this.findViewById(R.id.seekBar).setBackground(this.getResources().getDrawable(R.drawable.chiptv_trans));
        this.findViewById(R.id.tableRowBottom).setVisibility(View.VISIBLE);
        this.findViewById(R.id.progressBar).setVisibility(!this.isSubtitleEnabled() ? View.VISIBLE : View.GONE);
        this.findViewById(R.id.tableRowBookmarks).setVisibility(this.isSubtitleEnabled() ? View.VISIBLE : View.GONE);
        this.findViewById(R.id.debug_text_view).setVisibility(View.GONE);
        this.findViewById(R.id.progressBarLayout).setVisibility(View.VISIBLE);
        this.findViewById(R.id.tableRowStreamDetails).setVisibility(View.VISIBLE);
        this.findViewById(R.id.imageButtonIntermediateButton1).setVisibility(View.VISIBLE);
        this.findViewById(R.id.imageButtonIntermediateButton2).setVisibility(View.VISIBLE);
        this.findViewById(R.id.imageButtonIntermediateButtonVolMin).setVisibility(View.VISIBLE);
        this.findViewById(R.id.imageButtonIntermediateButtonVolMax).setVisibility(View.VISIBLE);
        // Playback controls are shown only when isSubtitleEnabled or the player is paused.
        this.findViewById(R.id.layoutPlaybackControls).setVisibility(!this.isSubtitleEnabled() && !this.isPlayerPaused() ? View.GONE : View.VISIBLE);
        this.findViewById(R.id.intermediateMenu).setVisibility(View.VISIBLE);
        this.findViewById(R.id.intermediateMenu).bringToFront();
        this.findViewById(R.id.layoutSubtitles).setVisibility(View.GONE);
        this.findViewById(R.id.intermediateMenu).getVisibility();
        // The state is reset before showIntermediateMenu because it reads menuSection and both
        // scroll offsets. The bar then opens on the button row with the default focus and the
        // teletext menu closed.
        this.menuItemIndex = 0;
        this.subtitleScrollOffset = 0;
        this.audioScrollOffset = 0;
        this.menuSection = 1;
        this.focusedButtonId = this.getDefaultFocusId();
        this.setTeletextMode(false);
        this.showIntermediateMenu();
        this.updateProgressDisplay();
        this.updateButtonStates(false, false);
    }

    /**
     * Same flow as showAudioTrackDialog, with dialog id 2. The default box is checked only when
     * isSubtitleEnabled is false and isSubtitleDefault is true. With no tracks, a toast replaces
     * the dialog.
     */
    public final void showSubtitleDialog() {
        boolean isDefault = false;
        if (this.player.getSubtitleTracks().size() > 0) {
            ArrayList<Integer> subTrackIds = new ArrayList<>();
            ArrayList<String> subTrackLabels = new ArrayList<>();
            int selectedIndex = 0;
            int position = 0;
            for (Object subTrack : this.player.getSubtitleTracks()) {
                subTrackIds.add(((PageLabel) subTrack).code);
                subTrackLabels.add(((PageLabel) subTrack).label);
                int currentSub = this.player.getSubtitleTrackId();
                if (((PageLabel) subTrack).code == currentSub) {
                    selectedIndex = position;
                }
                ++position;
            }

            TVVideoActivity.initialized = true;
            Intent settingsIntent = new Intent(this, SettingsMultiActivity.class);
            settingsIntent.putExtra("multi", "audiotrack");

            settingsIntent.putExtra("channeldefault", !this.isSubtitleEnabled() && this.isSubtitleDefault() ? true : isDefault);
            settingsIntent.putExtra("channeldefault_visible", !this.isSubtitleEnabled());
            settingsIntent.putExtra("selected", selectedIndex);
            settingsIntent.putIntegerArrayListExtra("values", subTrackIds);
            settingsIntent.putStringArrayListExtra("labels", subTrackLabels);
            settingsIntent.putExtra("dialogid", 2);
            settingsIntent.putExtra("title", this.getString(de.zenrotec.dvbc.tv.player.R.string.dialog_subtitle));
            this.startActivity(settingsIntent);
        } else {
            Toast.makeText(this, this.getString(de.zenrotec.dvbc.tv.player.R.string.no_subtitles), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opening the menu loads the font from assets and applies it to each of its cells. Closing the
     * menu restores the wide-screen teletext layout. Both paths end by repainting the cell
     * colours.
     */
    public final void setTeletextVisible(boolean visible) {
        if (visible) {
            Typeface firamonomedium = Typeface.createFromAsset(this.getAssets(), "fonts/firamonomedium.ttf");
            ((TextView) findViewById(R.id.textViewTeletext1)).setTypeface(firamonomedium);
            ((TextView) findViewById(R.id.textViewTeletext2)).setTypeface(firamonomedium);
            ((TextView) findViewById(R.id.textViewTeletext3)).setTypeface(firamonomedium);
            ((TextView) findViewById(R.id.textViewTeletext4)).setTypeface(firamonomedium);
            ((TextView) findViewById(R.id.textViewTeletext5)).setTypeface(firamonomedium);
            ((TextView) findViewById(R.id.textViewTeletext6)).setTypeface(firamonomedium);
            ((TextView) findViewById(R.id.textViewTeletext7)).setTypeface(firamonomedium);
            ((TextView) findViewById(R.id.textViewTeletext8)).setTypeface(firamonomedium);
            ((TextView) findViewById(R.id.textViewTeletext9)).setTypeface(firamonomedium);
            ((TextView) findViewById(R.id.textViewTeletext0)).setTypeface(firamonomedium);
            ((TextView) findViewById(R.id.textViewTeletextHome)).setTypeface(firamonomedium);
            ((TextView) findViewById(R.id.textViewTeletextBack)).setTypeface(firamonomedium);

            // On narrow screens the menu is pinned right, with a right margin equal to the
            // teletext view's width. On wide screens it is pinned left and the teletext view is
            // shrunk to getVideoHeight() - 260 wide and getVideoWidth() tall, with a left border
            // of 50 and split mode on.
            if (!this.isWideScreen()) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.teletextMenuLayout).getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ((RelativeLayout.LayoutParams) findViewById(R.id.teletextMenuLayout).getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                ((RelativeLayout.LayoutParams) findViewById(R.id.teletextMenuLayout).getLayoutParams()).rightMargin = teletextView.getWidth();
                findViewById(R.id.teletextMenuLayout).setBackgroundColor(this.getResources().getColor(R.color.teletext_black_trans));
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.teletextMenuLayout).getLayoutParams();
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ((RelativeLayout.LayoutParams) findViewById(R.id.teletextMenuLayout).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                teletextView.getLayoutParams().width = this.getVideoHeight() - 260;
                teletextView.getLayoutParams().height = this.getVideoWidth();
                teletextView.setBorderLeft(50);
                teletextView.setMenuSplitMode(true);
                params = (RelativeLayout.LayoutParams) teletextView.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                TVVideoActivity activity = (TVVideoActivity) this;
                if (ProfilePreferences.getInstanceFor(activity).getBoolean2("teletext_transparent", false)) {
                    findViewById(R.id.teletextMenuLayout).setBackgroundColor(this.getResources().getColor(R.color.teletext_black_trans));
                } else {
                    findViewById(R.id.teletextMenuLayout).setBackgroundColor(this.getResources().getColor(R.color.teletext_black));
                }
                teletextView.invalidate();
            }

            // Each opening resets the focused cell to 5, the centre digit.
            findViewById(R.id.teletextMenuLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.teletextMenuLayout).bringToFront();
            this.teletextVisible2 = true;
            this.teletextSelection = 5;
            ((TextView) findViewById(R.id.textViewTeletext1)).setOnClickListener(new ClickHandler(1, 2, this));
        } else {
            findViewById(R.id.teletextMenuLayout).setVisibility(View.GONE);
            this.teletextVisible2 = false;
            // Undoes the wide-screen split: the width goes back to getVideoHeight() and the left
            // border to 100.
            if (this.isWideScreen()) {
                teletextView.setMenuSplitMode(false);
                teletextView.getLayoutParams().width = this.getVideoHeight();
                teletextView.setBorderLeft(100);
                teletextView.invalidate();
            }
        }

        this.updateTeletextColors();
    }

    /**
     * The pressed volume button is highlighted and the volume bar is shown. The mute button icon
     * shows volume_up when the level is 0 and volume_off otherwise. Any previous fade thread is
     * interrupted before a new one starts.
     */
    public final void animateVolumeChange(Drawable selected, Drawable unselected, int viewId) {
        findViewById(viewId).setBackground(selected);
        ((ProgressBar) findViewById(de.zenrotec.dvbc.tv.player.R.id.progressBarVolume)).setProgress(this.volumeLevel);
        findViewById(de.zenrotec.dvbc.tv.player.R.id.progressBarVolume).setVisibility(View.VISIBLE);

        if (this.volumeLevel == 0) {
            ((ImageButton) findViewById(R.id.imageButtonIntermediateButton1))
                    .setImageDrawable(this.getResources().getDrawable(R.drawable.volume_up_white_48dp));
        } else {
            ((ImageButton) findViewById(R.id.imageButtonIntermediateButton1))
                    .setImageDrawable(this.getResources().getDrawable(R.drawable.volume_off_white_48dp));
        }

        if (this.volumeAnimThread != null) {
            this.volumeAnimThread.interrupt();
        }

        this.volumeAnimThread = new VolumeFadeThread(this, unselected);
        this.volumeAnimThread.start();
    }

    /**
     * Posts the change to the UI thread. Exceptions from posting are swallowed.
     */
    @Override
    public final void setTeletextMode(boolean enable) {
        try {
            this.runOnUiThread(new TouchListenerImpl(this, enable));
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * pipStopping stays true while a background task runs on an executor whose threads idle for up
     * to one minute. With no fallback player, nothing is stopped and the flag is cleared at once.
     */
    public final void stopPip() {
        this.pipStopping = true;

        if (fallbackPlayer != null) {
            AppController.log("PiP: Stop", false, false, false);
            this.setTeletextMode(true);
            new CheckedChangeListener(this, null)
                    .executeOnExecutor(
                            new ThreadPoolExecutor(1, 2, 1L, TimeUnit.MINUTES,
                                    new ArrayBlockingQueue(2, true)),
                            new Void[0]);
        } else {
            this.pipStopping = false;
        }
    }

    /**
     * Repaints every overlay control from focusedButtonId and menuSection. Round buttons are
     * highlighted only while menuSection is 1, but the seek bar highlight ignores the section. The
     * two flags ask for the audio or subtitle rows to be repainted as well.
     */
    public final void updateButtonStates(boolean hasAudioTracks, boolean hasSubtitleTracks) {
        boolean menuVisible = this.menuSection == 1;

        this.findViewById(R.id.imageButtonIntermediateButton1).setBackground(
                menuVisible && this.focusedButtonId == R.id.imageButtonIntermediateButton1
                        ? this.getResources().getDrawable(R.drawable.buttonround_selected)
                        : this.getResources().getDrawable(R.drawable.buttonround_trans));

        this.findViewById(R.id.imageButtonIntermediateButton2).setBackground(
                menuVisible && this.focusedButtonId == R.id.imageButtonIntermediateButton2
                        ? this.getResources().getDrawable(R.drawable.buttonround_selected)
                        : this.getResources().getDrawable(R.drawable.buttonround_trans));

        this.findViewById(R.id.imageButtonMoviePosStart).setBackground(
                menuVisible && this.focusedButtonId == R.id.imageButtonMoviePosStart
                        ? this.getResources().getDrawable(R.drawable.buttonround_selected)
                        : this.getResources().getDrawable(R.drawable.buttonround_trans));

        this.findViewById(R.id.imageButtonMoviePosMinus10).setBackground(
                menuVisible && this.focusedButtonId == R.id.imageButtonMoviePosMinus10
                        ? this.getResources().getDrawable(R.drawable.buttonround_selected)
                        : this.getResources().getDrawable(R.drawable.buttonround_trans));

        this.findViewById(R.id.imageButtonMoviePosPlus10).setBackground(
                menuVisible && this.focusedButtonId == R.id.imageButtonMoviePosPlus10
                        ? this.getResources().getDrawable(R.drawable.buttonround_selected)
                        : this.getResources().getDrawable(R.drawable.buttonround_trans));

        this.findViewById(R.id.seekBar).setBackground(
                this.focusedButtonId == R.id.seekBar
                        ? this.getResources().getDrawable(R.drawable.chiptv_selected)
                        : this.getResources().getDrawable(R.drawable.chiptv_trans));

        this.findViewById(R.id.imageButtonPlay).setVisibility(
                this.player != null && !this.player.isPlaying() ? View.VISIBLE : View.GONE);
        this.findViewById(R.id.imageButtonPause).setVisibility(
                this.player != null && this.player.isPlaying() ? View.VISIBLE : View.GONE);

        this.findViewById(R.id.imageButtonPlay).setBackground(
                menuVisible && this.focusedButtonId == R.id.imageButtonPlay
                        ? this.getResources().getDrawable(R.drawable.buttonround_selected)
                        : this.getResources().getDrawable(R.drawable.buttonround_trans));

        // The pause button highlight is keyed on the play button's id. Focus navigation only ever
        // stores imageButtonPlay for this slot, and only one of the two buttons is visible.
        this.findViewById(R.id.imageButtonPause).setBackground(
                menuVisible && this.focusedButtonId == R.id.imageButtonPlay
                        ? this.getResources().getDrawable(R.drawable.buttonround_selected)
                        : this.getResources().getDrawable(R.drawable.buttonround_trans));

        // Rewind and forward become INVISIBLE rather than GONE, so the row keeps its layout in
        // modes without seeking.
        this.findViewById(R.id.imageButtonRewind).setVisibility(
                this.isSubtitleEnabled() || this.canEnterPip() ? View.VISIBLE : View.INVISIBLE);
        this.findViewById(R.id.imageButtonForward).setVisibility(
                this.isSubtitleEnabled() || this.canEnterPip() ? View.VISIBLE : View.INVISIBLE);
        this.findViewById(R.id.tableRowBookmarks).setVisibility(
                this.isSubtitleEnabled() ? View.VISIBLE : View.GONE);

        this.findViewById(R.id.imageButtonRecordDirect).setVisibility(View.GONE);
        this.findViewById(R.id.imageButtonTeletext).setVisibility(
                this.isChannelListShown() ? View.VISIBLE : View.GONE);
        this.findViewById(R.id.imageButtonHbbTV).setVisibility(
                this.hasHbbTv() ? View.VISIBLE : View.GONE);

        this.findViewById(R.id.imageButtonHbbTV).setBackground(
                menuVisible && this.focusedButtonId == R.id.imageButtonHbbTV
                        ? this.getResources().getDrawable(R.drawable.buttonround_selected)
                        : this.getResources().getDrawable(R.drawable.buttonround_trans));

        this.findViewById(R.id.imageButtonRecordDirect).setBackground(
                menuVisible && this.focusedButtonId == R.id.imageButtonRecordDirect
                        ? this.getResources().getDrawable(R.drawable.buttonround_selected)
                        : this.getResources().getDrawable(R.drawable.buttonround_trans));

        this.findViewById(R.id.imageButtonTeletext).setBackground(
                menuVisible && this.focusedButtonId == R.id.imageButtonTeletext
                        ? this.getResources().getDrawable(R.drawable.buttonround_selected)
                        : this.getResources().getDrawable(R.drawable.buttonround_trans));

        this.findViewById(R.id.placeHolderViewPiP).setVisibility(View.GONE);
        // The PiP button is shown and highlighted only while isBuffering() is true, and is removed
        // from the layout otherwise.
        if (this.isBuffering()) {
            this.findViewById(R.id.imageButtonPiP).setBackground(
                    menuVisible && this.focusedButtonId == R.id.imageButtonPiP
                            ? this.getResources().getDrawable(R.drawable.buttonround_selected)
                            : this.getResources().getDrawable(R.drawable.buttonround_trans));
            this.findViewById(R.id.imageButtonPiP).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.imageButtonPiP).setVisibility(View.GONE);
        }

        this.findViewById(R.id.imageButtonPiPSwap).setVisibility(View.GONE);
        this.findViewById(R.id.imageButtonPiPChannels).setVisibility(View.GONE);

        ArrayList<ImageButton> bookmarkButtons = this.bookmarkButtons;
        for (ImageButton bookmarkButton : bookmarkButtons) {
            bookmarkButton.setBackground(this.getResources().getDrawable(R.drawable.buttonround_trans));
        }

        // focusedButtonId -1 together with a valid index means a bookmark has focus. All bookmarks
        // are reset first, so only that one is highlighted.
        if (this.focusedButtonId == -1 && this.focusedBookmarkIndex != -1) {
            bookmarkButtons.get(this.focusedBookmarkIndex)
                    .setBackground(this.getResources().getDrawable(R.drawable.buttonround_selected));
        }

        ((ImageButton) this.findViewById(R.id.imageButtonPiP)).setImageDrawable(
                this.getResources().getDrawable(
                        fallbackPlayer != null
                                ? R.drawable.baseline_close_pip_white_48dp
                                : R.drawable.baseline_picture_in_picture_white_48dp));

        ((ImageButton) findViewById(R.id.imageButtonIntermediateButton1)).setImageDrawable(
                volumeLevel == 0
                        ? getResources().getDrawable(R.drawable.volume_up_white_48dp)
                        : getResources().getDrawable(R.drawable.volume_off_white_48dp));

        // The icons stay in the layout when their lists are empty, so the button positions do not
        // shift.
        this.findViewById(R.id.imageButtonAudiotracks).setVisibility(
                this.audioTrackButtons.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        this.findViewById(R.id.imageButtonSubtitles).setVisibility(
                this.subtitleButtons.size() > 0 ? View.VISIBLE : View.INVISIBLE);

        if (hasAudioTracks) {
            for (RadioButton audioButton : this.audioTrackButtons) {
                audioButton.setBackground(this.getResources().getDrawable(R.drawable.chiptv_trans));
            }
            // The highlighted row is menuItemIndex minus the scroll offset, clamped at 0. With 10
            // tracks at index 8, showIntermediateMenu clamps the offset to 4, so row 4 is
            // highlighted.
            if (this.menuSection == 0) {
                this.audioTrackButtons.get(Math.max(this.menuItemIndex - this.audioScrollOffset, 0))
                        .setBackground(this.getResources().getDrawable(R.drawable.chiptv_selected));
            }
        }

        if (hasSubtitleTracks) {
            for (RadioButton subButton : this.subtitleButtons) {
                subButton.setBackground(this.getResources().getDrawable(R.drawable.chiptv_trans));
            }
            if (this.menuSection == 2) {
                this.subtitleButtons.get(Math.max(this.menuItemIndex - this.subtitleScrollOffset, 0))
                        .setBackground(this.getResources().getDrawable(R.drawable.chiptv_selected));
            }
        }
    }

    /**
     * Cells 0 to 9 are transparent unless selected. The four coloured cells (-200 to -500) keep
     * red, green, blue and yellow, and the settings cell (-1) stays black until selected.
     */
    public final void updateTeletextColors() {
        findViewById(R.id.textViewTeletext0).setBackgroundColor(
                this.teletextSelection == 0
                        ? getResources().getColor(R.color.button_selected_overlay)
                        : getResources().getColor(R.color.teletext_full_trans));

        findViewById(R.id.textViewTeletext1).setBackgroundColor(
                this.teletextSelection == 1
                        ? getResources().getColor(R.color.button_selected_overlay)
                        : getResources().getColor(R.color.teletext_full_trans));

        findViewById(R.id.textViewTeletext2).setBackgroundColor(
                this.teletextSelection == 2
                        ? getResources().getColor(R.color.button_selected_overlay)
                        : getResources().getColor(R.color.teletext_full_trans));

        findViewById(R.id.textViewTeletext3).setBackgroundColor(
                this.teletextSelection == 3
                        ? getResources().getColor(R.color.button_selected_overlay)
                        : getResources().getColor(R.color.teletext_full_trans));

        findViewById(R.id.textViewTeletext4).setBackgroundColor(
                this.teletextSelection == 4
                        ? getResources().getColor(R.color.button_selected_overlay)
                        : getResources().getColor(R.color.teletext_full_trans));

        findViewById(R.id.textViewTeletext5).setBackgroundColor(
                this.teletextSelection == 5
                        ? getResources().getColor(R.color.button_selected_overlay)
                        : getResources().getColor(R.color.teletext_full_trans));

        findViewById(R.id.textViewTeletext6).setBackgroundColor(
                this.teletextSelection == 6
                        ? getResources().getColor(R.color.button_selected_overlay)
                        : getResources().getColor(R.color.teletext_full_trans));

        findViewById(R.id.textViewTeletext7).setBackgroundColor(
                this.teletextSelection == 7
                        ? getResources().getColor(R.color.button_selected_overlay)
                        : getResources().getColor(R.color.teletext_full_trans));

        findViewById(R.id.textViewTeletext8).setBackgroundColor(
                this.teletextSelection == 8
                        ? getResources().getColor(R.color.button_selected_overlay)
                        : getResources().getColor(R.color.teletext_full_trans));

        findViewById(R.id.textViewTeletext9).setBackgroundColor(
                this.teletextSelection == 9
                        ? getResources().getColor(R.color.button_selected_overlay)
                        : getResources().getColor(R.color.teletext_full_trans));

        findViewById(R.id.textViewTeletext200).setBackgroundColor(
                this.teletextSelection == -200
                        ? getResources().getColor(R.color.button_selected_overlay)
                        : getResources().getColor(R.color.teletext_red));

        findViewById(R.id.textViewTeletext300).setBackgroundColor(
                this.teletextSelection == -300
                        ? getResources().getColor(R.color.button_selected_overlay)
                        : getResources().getColor(R.color.teletext_green));

        findViewById(R.id.textViewTeletext400).setBackgroundColor(
                this.teletextSelection == -400
                        ? getResources().getColor(R.color.button_selected_overlay)
                        : getResources().getColor(R.color.teletext_blue));

        findViewById(R.id.textViewTeletext500).setBackgroundColor(
                this.teletextSelection == -500
                        ? getResources().getColor(R.color.button_selected_overlay)
                        : getResources().getColor(R.color.teletext_yellow));

        findViewById(R.id.textViewTeletextSettings).setBackgroundColor(
                this.teletextSelection == -1
                        ? getResources().getColor(R.color.button_selected_overlay)
                        : getResources().getColor(R.color.teletext_black));
    }

    /**
     * Creates a checkable row with white text (-1 is opaque white as an ARGB int), wrap-content
     * size and a 10 px top margin. The click listener gets the menu section and the absolute track
     * index, which is what the key path uses too.
     */
    public final RadioButton createTrackButton(int menuSection, int index, String title, boolean selected) {
        RadioButton button = new RadioButton(this);
        button.setText(title);
        button.setTextColor(-1);
        button.setChecked(selected);
        button.setPadding(0, 0, 20, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.setMargins(0, 10, 0, 0);
        button.setLayoutParams(params);
        button.setBackground(this.getResources().getDrawable(R.drawable.chiptv_trans));
        button.setFocusable(true);
        button.setClickable(true);
        button.setOnClickListener(new PageClickListener(this, menuSection, index));
        return button;
    }

    /**
     * Returns 860 for screens under 1800 px and 1500 otherwise, the same threshold onCreate uses
     * to pick the 720p layout.
     */
    public final int getSeekBarWidth() {
        return this.getScreenWidth() < 1800 ? 860 : 1500;
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // On ACTION_DOWN, teletext takes every key first. Otherwise the key goes to
        // handleKeyNavigation while the bottom bar is open or while isSubtitleEnabled holds and
        // the progress layout is visible. Anything not consumed reaches the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Ignore the repeated select key until it is released
            if (BasePlayerActivity.isMediaKey(event.getKeyCode())) {
                // A repeated DOWN of a held key goes straight to the superclass and skips the
                // overlay handlers until ACTION_UP clears keyHeld.
                if (this.keyHeld) {
                    return super.dispatchKeyEvent(event);
                }
                this.keyHeld = true;
            }

            if (teletextVisible) {
                this.handleTeletextKeyEvent(event);
                return true;
            }

            if (this.bottomBarVisible || this.isSubtitleEnabled() && this.isTeletextAvailable()) {
                this.handleKeyNavigation(event.getKeyCode());
                return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP && BasePlayerActivity.isMediaKey(event.getKeyCode())) {
            this.keyHeld = false;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Handles teletext keys in three groups. Back closes things one layer at a time, select acts
     * on the focused menu cell or the highlighted page link, and other keys move the menu focus,
     * scroll the page, enter page digits or jump to coloured pages.
     */
    private void handleTeletextKeyEvent(final KeyEvent event) {
        final int key = event.getKeyCode();
        AppController.log("handleTeletextKeyEvent KeyCode: " + key, false, false, false);
        if (BasePlayerActivity.isBackKey(key)) {
            // Back first closes the digit menu. Next, if the teletext view is gone, it leaves
            // teletext mode. Otherwise it goes to the previous page, or to page 100 when there is
            // no previous page and another page is shown. Only when already on page 100 with no
            // history does it turn off teletext and hide it. For example, on page 150 the first
            // back shows 100 and the second closes teletext.
            if (this.teletextVisible2) {
                this.setTeletextVisible(false);
            } else if (teletextView != null && teletextView.getVisibility() == View.GONE) {
                this.setTeletextMode(false);
                this.hideTeletext();
            } else {
                boolean consumed = (teletextView != null)
                        && (teletextView.previousPage != null || teletextView.currentPage != 100);

                if (consumed) {
                    if (teletextView.previousPage != null) {
                        teletextView.showPage(teletextView.previousPage, false, false);
                        teletextView.previousPage = null;
                    } else {
                        teletextView.showPage(100, false, false);
                    }
                    return;
                }

                if (this.player != null) {
                    this.player.setTeletextEnabled(false);
                }

                if (teletextView != null) {
                    this.hideTeletext();
                }

                teletextVisible = false;
            }
        } else if (BasePlayerActivity.isMediaKey(key)) {
            if (this.teletextVisible2) {
                if (this.teletextSelection == -1) {
                    TVVideoActivity activity = (TVVideoActivity) this;
                    // Settings open directly unless both password-protection preferences are on
                    // and pin_success is false. In that case a PasswordDialog in mode 2 with pin
                    // index 9 is shown, and failures to show it are ignored.
                    if (!ProfilePreferences.getInstanceFor(activity).getBoolean2("check_password_protection", false)
                            || !ProfilePreferences.getInstanceFor(activity).getBoolean2("check_password_protect_settings", false)
                            || ProfilePreferences.getInstanceFor(activity).getBoolean2("pin_success", false)) {
                        TVVideoActivity.initialized = true;
                        activity.startActivity(new Intent(activity, SettingsTeletextActivity.class));
                    } else {
                        PasswordDialog dialog = new PasswordDialog();
                        dialog.mode = 2;
                        dialog.pinIndex = 9;
                        dialog.activity = activity;
                        try {
                            dialog.show(activity.getFragmentManager(), "fragment_change_pin_dialog");
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                } else if (this.teletextSelection < 0) {
                    teletextView.showPage(-1 * this.teletextSelection, true, true);
                } else {
                    teletextView.enterDigit(this.teletextSelection);
                }
            } else if (teletextView != null && teletextView.getVisibility() == View.VISIBLE) {
                boolean consumed = false;
                // A highlighted page link is followed. If showPage returns false, the link is kept
                // as pendingPage. Without a link, select opens the digit menu.
                if (teletextView.selectedLink != null) {
                    if (!teletextView.showPage(teletextView.selectedLink, true, false)) {
                        teletextView.pendingPage = teletextView.selectedLink;
                    }
                    consumed = true;
                }
                if (!consumed) {
                    this.setTeletextVisible(true);
                }
            }
        } else {
            // Menu and guide act like select while the digit menu is closed.
            if ((key == KeyEvent.KEYCODE_MENU || key == KeyEvent.KEYCODE_GUIDE) && !this.teletextVisible2) {
                boolean consumed = false;
                if (teletextView.selectedLink != null) {
                    if (!teletextView.showPage(teletextView.selectedLink, true, false)) {
                        teletextView.pendingPage = teletextView.selectedLink;
                    }
                    consumed = true;
                }
                if (!consumed) {
                    this.setTeletextVisible(true);
                }
            }

            // The menu is a grid with rows 1 2 3, 4 5 6 and 7 8 9, then 0, followed by a column
            // running -200, -300, -400, -500 and -1. Down from 7, 8 or 9 goes to 0 and on down the
            // column. Without the menu, the arrow keys scroll the page.
            if (key == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (this.teletextVisible2) {
                    switch (this.teletextSelection) {
                        case 2: this.teletextSelection = 5; this.updateTeletextColors(); break;
                        case 5: this.teletextSelection = 8; this.updateTeletextColors(); break;
                        case 7:
                        case 8:
                        case 9: this.teletextSelection = 0; this.updateTeletextColors(); break;
                        case 1: this.teletextSelection = 4; this.updateTeletextColors(); break;
                        case 4: this.teletextSelection = 7; this.updateTeletextColors(); break;
                        case 3: this.teletextSelection = 6; this.updateTeletextColors(); break;
                        case 6: this.teletextSelection = 9; this.updateTeletextColors(); break;
                        case 0:
                            this.teletextSelection = -200; this.updateTeletextColors(); break;
                        case -200:
                            this.teletextSelection = -300; this.updateTeletextColors(); break;
                        case -300:
                            this.teletextSelection = -400; this.updateTeletextColors(); break;
                        case -400:
                            this.teletextSelection = -500; this.updateTeletextColors(); break;
                        case -500:
                            this.teletextSelection = -1; this.updateTeletextColors(); break;
                    }
                } else {
                    if (teletextView != null) teletextView.scrollDown();
                }
            } else if (key == KeyEvent.KEYCODE_DPAD_UP) {
                // Up mirrors down except that 0 returns to 8. Up from the top row or from 0's
                // column head does nothing.
                if (this.teletextVisible2) {
                    switch (this.teletextSelection) {
                        case 5: this.teletextSelection = 2; this.updateTeletextColors(); break;
                        case 8: this.teletextSelection = 5; this.updateTeletextColors(); break;
                        case 0: this.teletextSelection = 8; this.updateTeletextColors(); break;
                        case 4: this.teletextSelection = 1; this.updateTeletextColors(); break;
                        case 7: this.teletextSelection = 4; this.updateTeletextColors(); break;
                        case 6: this.teletextSelection = 3; this.updateTeletextColors(); break;
                        case 9: this.teletextSelection = 6; this.updateTeletextColors(); break;
                        case -200:
                            this.teletextSelection = 0; this.updateTeletextColors(); break;
                        case -300:
                            this.teletextSelection = -200; this.updateTeletextColors(); break;
                        case -400:
                            this.teletextSelection = -300; this.updateTeletextColors(); break;
                        case -500:
                            this.teletextSelection = -400; this.updateTeletextColors(); break;
                        case -1:
                            this.teletextSelection = -500; this.updateTeletextColors(); break;
                    }
                } else {
                    if (teletextView != null) teletextView.scrollUp();
                }
            } else if (key == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Left moves within a row but not off its first column. It does nothing on 0 or
                // the coloured cells.
                if (this.teletextVisible2) {
                    switch (this.teletextSelection) {
                        case 2: this.teletextSelection = 1; this.updateTeletextColors(); break;
                        case 5: this.teletextSelection = 4; this.updateTeletextColors(); break;
                        case 8: this.teletextSelection = 7; this.updateTeletextColors(); break;
                        case 3: this.teletextSelection = 2; this.updateTeletextColors(); break;
                        case 6: this.teletextSelection = 5; this.updateTeletextColors(); break;
                        case 9: this.teletextSelection = 8; this.updateTeletextColors(); break;
                    }
                } else {
                    if (teletextView != null) teletextView.scrollLeft();
                }
            } else if (key == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Right from the last column or from any negative cell closes the menu and resets
                // the focus to 5.
                if (this.teletextVisible2) {
                    switch (this.teletextSelection) {
                        case 1: this.teletextSelection = 2; this.updateTeletextColors(); break;
                        case 4: this.teletextSelection = 5; this.updateTeletextColors(); break;
                        case 7: this.teletextSelection = 8; this.updateTeletextColors(); break;
                        case 2: this.teletextSelection = 3; this.updateTeletextColors(); break;
                        case 5: this.teletextSelection = 6; this.updateTeletextColors(); break;
                        case 8: this.teletextSelection = 9; this.updateTeletextColors(); break;
                        case 3:
                        case 6:
                        case 9:
                            this.teletextSelection = 5; this.setTeletextVisible(false); break;
                        default:
                            if (this.teletextSelection < 0) {
                                this.teletextSelection = 5; this.setTeletextVisible(false);
                            }
                            break;
                    }
                } else {
                    if (teletextView != null) teletextView.scrollRight();
                }
            } else {
                // Number keys are passed to the page number entry one digit at a time. Coloured
                // keys jump straight to pages 200, 300, 400 and 500 (red, green, blue, yellow).
                if (key == KeyEvent.KEYCODE_1) {
                    teletextView.enterDigit(1);
                } else if (key == KeyEvent.KEYCODE_2) {
                    teletextView.enterDigit(2);
                } else if (key == KeyEvent.KEYCODE_3) {
                    teletextView.enterDigit(3);
                } else if (key == KeyEvent.KEYCODE_4) {
                    teletextView.enterDigit(4);
                } else if (key == KeyEvent.KEYCODE_5) {
                    teletextView.enterDigit(5);
                } else if (key == KeyEvent.KEYCODE_6) {
                    teletextView.enterDigit(6);
                } else if (key == KeyEvent.KEYCODE_7) {
                    teletextView.enterDigit(7);
                } else if (key == KeyEvent.KEYCODE_8) {
                    teletextView.enterDigit(8);
                } else if (key == KeyEvent.KEYCODE_9) {
                    teletextView.enterDigit(9);
                } else if (key == KeyEvent.KEYCODE_0) {
                    teletextView.enterDigit(0);
                }

                if (key == KeyEvent.KEYCODE_PROG_BLUE) teletextView.showPage(400, true, true);
                else if (key == KeyEvent.KEYCODE_PROG_RED) teletextView.showPage(200, true, true);
                else if (key == KeyEvent.KEYCODE_PROG_GREEN) teletextView.showPage(300, true, true);
                else if (key == KeyEvent.KEYCODE_PROG_YELLOW) teletextView.showPage(500, true, true);
            }
        }
    }

    /**
     * Returns 0 for empty or non-numeric text instead of throwing.
     */
    public final int parseChannelNumber() {
        try {
            return Integer.valueOf(this.channelNumberText);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Controls that seek or play get the Play button as default focus. Otherwise the second
     * intermediate button is the default.
     */
    public final int getDefaultFocusId() {
        return this.isSubtitleEnabled() || this.canEnterPip()
                ? R.id.imageButtonPlay
                : R.id.imageButtonIntermediateButton2;
    }

    /**
     * Caches getVideoHeight() on first use. Later size changes are not seen, because the cached
     * value is reused.
     */
    public final int getScreenWidth() {
        if (this.cachedScreenWidth == null) {
            this.cachedScreenWidth = this.getVideoHeight();
        }
        return this.cachedScreenWidth;
    }

    /**
     * The first digit starts new text. Once four digits are shown, the next digit hides the
     * overlay and is dropped: "1234" plus one more key hides the overlay. Each accepted digit
     * cancels the previous worker and starts a new one on a fresh executor.
     */
    public final void appendChannelDigit(int keyCode) {
        if (!this.channelNumberVisible) {
            this.channelNumberText = "";
        } else if (this.channelNumberText.length() >= 4) {
            this.hideChannelNumber();
            return;
        }

        AppController.log("ChannelNumbervisible true", false, false, false);
        this.channelNumberVisible = true;
        this.channelNumberText = this.channelNumberText + keyToDigit(keyCode);
        ((TextView) this.findViewById(R.id.textViewChannelNumber)).setText(this.channelNumberText);
        this.findViewById(R.id.layoutChannelNumber).setVisibility(View.VISIBLE);

        if (this.channelNumberTask != null) {
            this.channelNumberTask.cancel(true);
        }
        this.channelNumberTask = new AsyncWorker((TVVideoActivity) this);
        this.channelNumberTask.executeOnExecutor(AbstractPlaybackEngine.newWorkerExecutor(), new Void[0]);
    }

    public final void handleKeyNavigation(int keyCode) {
        AppController.log("handleIntermediateButtonClick KeyCode: " + keyCode + "/" + this.menuSection + "/" + this.menuItemIndex, false, false, false);

        // Back releases the player and does nothing else. Every other key first restarts the hide
        // timer.
        if (BasePlayerActivity.isBackKey(keyCode)) {
            this.releasePlayer();
            return;
        }

        this.restartHideTimer();

        if (BasePlayerActivity.isMediaKey(keyCode)) {
            try {
                // In the audio list, select unchecks every row, checks the visible row for
                // menuItemIndex, and applies the track at that absolute index.
                if (this.menuSection == 0) {
                    ArrayList<RadioButton> audioButtons = this.audioTrackButtons;
                    for (RadioButton rb : audioButtons) {
                        rb.setChecked(false);
                    }
                    audioButtons.get(Math.max(this.menuItemIndex - this.audioScrollOffset, 0)).setChecked(true);

                    AppController.log("Setting audio track: Current: " + this.player.getCurrentAudioTrack(), false, false, false);
                    this.selectedAudioTrack = ((PageLabel) this.player.getAudioTracks().get(Math.max(this.menuItemIndex, 0))).code;
                    boolean result = this.player.setAudioTrack(this.selectedAudioTrack);
                    AppController.log("Setting audio track: " + this.selectedAudioTrack + " Current: " + this.player.getCurrentAudioTrack() + " Result: " + result, false, false, false);
                    this.updateProgressDisplay();
                    return;
                }

                // Same as the audio list, but the track goes through setSubtitleTrack, so encoded
                // ids reach the secondary subtitle player.
                if (this.menuSection == 2) {
                    ArrayList<RadioButton> subButtons = this.subtitleButtons;
                    for (RadioButton rb : subButtons) {
                        rb.setChecked(false);
                    }
                    subButtons.get(Math.max(this.menuItemIndex - this.subtitleScrollOffset, 0)).setChecked(true);

                    AppController.log("Setting subtitle track: Current: " + this.player.getSubtitleTrack() + " New: " + ((PageLabel) this.player.getSubtitleTracks().get(this.menuItemIndex)).code, false, false, false);
                    this.selectedSubtitleTrack = ((PageLabel) this.player.getSubtitleTracks().get(Math.max(this.menuItemIndex, 0))).code;
                    this.setSubtitleTrack(this.selectedSubtitleTrack);
                    this.updateProgressDisplay();
                    return;
                }

                // Select on the second intermediate button calls both release methods.
                if (this.focusedButtonId == R.id.imageButtonIntermediateButton2) {
                    this.releasePlayer();
                    this.releasePlayer2();
                    return;
                }

                if (this.focusedButtonId == R.id.imageButtonPiP && this.isBuffering()) {
                    this.enterPipMode();
                    return;
                }

                if (this.focusedButtonId == R.id.imageButtonIntermediateButton1) {
                    this.toggleMute();
                    return;
                }

                // Select on play or pause calls getSavedVolume and repaints, and calls
                // releasePlayer except for live events.
                if (this.focusedButtonId == R.id.imageButtonPlay || this.focusedButtonId == R.id.imageButtonPause) {
                    this.getSavedVolume();
                    this.updateButtonStates(false, false);
                    if (!this.isLiveEvent) {
                        this.releasePlayer();
                    }
                    return;
                }

                if (this.focusedButtonId == R.id.imageButtonMoviePosStart) {
                    this.player.seekToPosition(this.seekMode, 0.0f);
                    return;
                }

                // The skip amount of 600 is passed together with canEnterPip() and the current
                // position, so the player can tell the timeshift case apart.
                if (this.focusedButtonId == R.id.imageButtonMoviePosMinus10) {
                    this.player.skipPosition(-600, this.canEnterPip(), this.getPosition());
                    return;
                }

                if (this.focusedButtonId == R.id.imageButtonMoviePosPlus10) {
                    this.player.skipPosition(600, this.canEnterPip(), this.getPosition());
                    return;
                }

                // A bookmark at 5,400,000 ticks seeks to 5,400,000 / 90000 = 60 seconds.
                if (this.focusedButtonId == -1 && this.focusedBookmarkIndex != -1) {
                    // Bookmark positions are 90 kHz timestamps
                    double pos = this.bookmarkPositions.get(this.focusedBookmarkIndex);
                    try {
                        this.player.seekToSeconds((int) (pos / 90000.0));
                    } catch (Exception e) {
                        AppController.logException("Exception in handleIntermediateButtonClick", e);
                    }
                    return;
                }

                // Select on the seek bar opens the bottom bar when it is closed and the player is
                // missing or playing, and moves focus to the default control.
                if (this.focusedButtonId == R.id.seekBar) {
                    if (!this.bottomBarVisible && (this.player == null || this.player.isPlaying())) {
                        this.showIntermediateBottomBar();
                        this.focusedButtonId = this.getDefaultFocusId();
                        this.updateButtonStates(false, false);
                        return;
                    }
                    this.getSavedVolume();
                    return;
                }

                if (this.focusedButtonId == R.id.imageButtonTeletext && this.isChannelListShown()) {
                    this.showTeletext();
                    return;
                }

                if (this.focusedButtonId == R.id.imageButtonHbbTV && this.hasHbbTv()) {
                    ((TVVideoActivity) this).launchHbbtv(TVVideoActivity.currentEvent2);
                }

            } catch (Exception e) {
                AppController.logException("Exception in handleIntermediateButtonClick", e);
            }
            return;
        }

        final Drawable selectedBackground = this.getResources().getDrawable(R.drawable.buttonround_selected);
        final Drawable normalBackground = this.getResources().getDrawable(R.drawable.buttonround_trans);

        // Left moves through Start, Minus10, Plus10 and the bookmarks in reverse. From the first
        // bookmark it returns to Plus10.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (this.focusedButtonId == R.id.imageButtonMoviePosMinus10) {
                this.focusedButtonId = R.id.imageButtonMoviePosStart;
                this.updateButtonStates(false, false);
            } else if (this.focusedButtonId == R.id.imageButtonMoviePosPlus10) {
                this.focusedButtonId = R.id.imageButtonMoviePosMinus10;
                this.updateButtonStates(false, false);
            } else if (this.focusedButtonId == -1) {
                if (this.focusedBookmarkIndex - 1 >= 0) {
                    this.focusedButtonId = -1;
                    --this.focusedBookmarkIndex;
                } else {
                    this.focusedButtonId = R.id.imageButtonMoviePosPlus10;
                    this.focusedBookmarkIndex = -1;
                }
                this.updateButtonStates(false, false);
            } else if (this.menuSection == 1 && this.focusedButtonId == R.id.seekBar) {
                this.seekBy(this.getSeekStep(0) * -1);
                this.animateButtonBackground(selectedBackground, normalBackground, R.id.imageButtonRewind);
            } else if (this.menuSection == 1 && this.focusedButtonId == R.id.imageButtonPlay && this.isSubtitleEnabled()) {
                this.seekBy(this.getSeekStep(0) * -1);
                this.animateButtonBackground(selectedBackground, normalBackground, R.id.imageButtonRewind);
            } else if (this.menuSection == 1 && this.focusedButtonId == R.id.imageButtonIntermediateButton1) {
                // The level is tested before subtracting 10, and it only moves in steps of 10 from
                // 100, so it stays at 0 or above.
                if (this.volumeLevel > 0) {
                    this.volumeLevel -= 10;
                }
                this.setMediaVolume(this.volumeLevel);
                this.animateVolumeChange(selectedBackground, normalBackground, R.id.imageButtonIntermediateButtonVolMin);
            } else if (this.focusedButtonId != R.id.imageButtonMoviePosStart) {
                if (this.menuSection == 1 && this.audioTrackButtons.size() > 0) {
                    this.menuSection = 0;
                    this.menuItemIndex = 0;
                    this.audioScrollOffset = 0;
                    this.eventInfoLeftVisible = false;
                    this.showIntermediateMenu();
                    this.updateButtonStates(true, false);
                } else if (this.menuSection == 2) {
                    this.menuSection = 1;
                    this.menuItemIndex = 0;
                    this.showIntermediateMenu();
                    this.updateButtonStates(false, true);
                }
            }
            return;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (this.focusedButtonId == R.id.imageButtonMoviePosStart) {
                this.focusedButtonId = R.id.imageButtonMoviePosMinus10;
                this.updateButtonStates(false, false);
            } else if (this.focusedButtonId == R.id.imageButtonMoviePosMinus10) {
                this.focusedButtonId = R.id.imageButtonMoviePosPlus10;
                this.updateButtonStates(false, false);
            } else if (this.focusedButtonId == R.id.imageButtonMoviePosPlus10) {
                // Right from Plus10 enters the first bookmark only if bookmarks exist. From a
                // bookmark it moves on but stops at the last one.
                if (this.bookmarkButtons.size() > 0) {
                    this.focusedButtonId = -1;
                    this.focusedBookmarkIndex = 0;
                }
                this.updateButtonStates(false, false);
            } else if (this.focusedButtonId == -1) {
                if (this.bookmarkButtons.size() > this.focusedBookmarkIndex + 1) {
                    this.focusedButtonId = -1;
                    ++this.focusedBookmarkIndex;
                }
                this.updateButtonStates(false, false);
            } else if (this.menuSection == 1 && this.focusedButtonId == R.id.seekBar) {
                this.seekBy(this.getSeekStep(0));
                this.animateButtonBackground(selectedBackground, normalBackground, R.id.imageButtonForward);
            } else if (this.menuSection == 1 && this.focusedButtonId == R.id.imageButtonPlay && this.isSubtitleEnabled()) {
                this.seekBy(this.getSeekStep(0));
                this.animateButtonBackground(selectedBackground, normalBackground, R.id.imageButtonForward);
            } else if (this.menuSection == 1 && this.focusedButtonId == R.id.imageButtonIntermediateButton1) {
                if (this.volumeLevel < 100) {
                    this.volumeLevel += 10;
                }
                this.setMediaVolume(this.volumeLevel);
                this.animateVolumeChange(selectedBackground, normalBackground, R.id.imageButtonIntermediateButtonVolMax);
            } else {
                if (this.menuSection == 1 && this.focusedButtonId == R.id.imageButtonPiP && fallbackPlayer == null) {
                    this.isBuffering();
                }
                // Otherwise right moves from the button row into the subtitle list (when it has
                // rows), or from the audio list back to the button row.
                if (this.menuSection == 1 && this.subtitleButtons.size() > 0) {
                    this.menuSection = 2;
                    this.menuItemIndex = 0;
                    this.subtitleScrollOffset = 0;
                    this.eventInfoRightVisible = false;
                    this.showIntermediateMenu();
                    this.updateButtonStates(false, true);
                } else if (this.menuSection == 0) {
                    this.menuSection = 1;
                    this.menuItemIndex = 0;
                    this.showIntermediateMenu();
                    this.updateButtonStates(true, false);
                }
            }
            return;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // In a list, up moves one track and makes it the top of the window.
            // showIntermediateMenu then clamps the offset.
            if (this.menuSection == 0) {
                if (this.menuItemIndex > 0) {
                    --this.menuItemIndex;
                    this.audioScrollOffset = this.menuItemIndex;
                    this.showIntermediateMenu();
                    this.updateButtonStates(true, false);
                }
            } else if (this.menuSection == 2) {
                if (this.menuItemIndex > 0) {
                    --this.menuItemIndex;
                    this.subtitleScrollOffset = this.menuItemIndex;
                    this.showIntermediateMenu();
                    this.updateButtonStates(false, true);
                }
            } else if (this.focusedButtonId == R.id.imageButtonIntermediateButton2) {
                this.focusedButtonId = R.id.imageButtonIntermediateButton1;
                this.updateButtonStates(false, false);
            } else if (this.focusedButtonId == R.id.imageButtonPiP && this.isBuffering()) {
                this.focusedButtonId = this.isSubtitleEnabled() || this.isPlayerPaused() ? R.id.imageButtonPlay : R.id.imageButtonIntermediateButton2;
                this.updateButtonStates(false, false);
            } else if (this.focusedButtonId == R.id.imageButtonTeletext && this.isChannelListShown()) {
                this.focusedButtonId = this.isBuffering() ? R.id.imageButtonPiP : (this.isSubtitleEnabled() || this.isPlayerPaused() ? R.id.imageButtonPlay : R.id.imageButtonIntermediateButton2);
                this.updateButtonStates(false, false);
            } else if (this.focusedButtonId == R.id.imageButtonHbbTV && this.hasHbbTv()) {
                this.focusedButtonId = this.isChannelListShown() ? R.id.imageButtonTeletext : (this.isBuffering() ? R.id.imageButtonPiP : (this.isSubtitleEnabled() || this.isPlayerPaused() ? R.id.imageButtonPlay : R.id.imageButtonIntermediateButton2));
                this.updateButtonStates(false, false);
            } else if (this.focusedButtonId == R.id.imageButtonPlay) {
                this.focusedButtonId = R.id.imageButtonIntermediateButton2;
                this.updateButtonStates(false, false);
            } else if ((this.focusedButtonId == R.id.imageButtonMoviePosStart || this.focusedButtonId == R.id.imageButtonMoviePosMinus10 || this.focusedButtonId == R.id.imageButtonMoviePosPlus10) && this.bottomBarVisible) {
                this.focusedButtonId = this.hasHbbTv() ? R.id.imageButtonHbbTV
                        : (this.isChannelListShown() ? R.id.imageButtonTeletext
                        : (this.isBuffering() ? R.id.imageButtonPiP
                        : (this.isSubtitleEnabled() ? R.id.imageButtonPlay : R.id.imageButtonIntermediateButton2)));
                this.menuSection = 1;
                this.updateButtonStates(false, false);
            } else if (this.focusedButtonId == R.id.seekBar) {
                this.focusedButtonId = R.id.imageButtonMoviePosStart;
                this.updateButtonStates(false, false);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (this.menuSection == 0) {
                // Down is limited to the last visible row plus the offset and to the track count.
                // With three tracks the offset is reset to 0, so the index stops at 3 - 1 + 0 = 2.
                if (this.menuItemIndex < this.audioTrackButtons.size() - 1 + this.audioScrollOffset && this.menuItemIndex < this.player.getAudioTracks().size()) {
                    ++this.menuItemIndex;
                    this.audioScrollOffset = this.menuItemIndex;
                    this.showIntermediateMenu();
                    this.updateButtonStates(true, false);
                }
            } else if (this.menuSection == 2) {
                if (this.menuItemIndex < this.subtitleButtons.size() - 1 + this.subtitleScrollOffset && this.menuItemIndex < this.player.getSubtitleTracks().size()) {
                    ++this.menuItemIndex;
                    this.subtitleScrollOffset = this.menuItemIndex;
                    this.showIntermediateMenu();
                    this.updateButtonStates(false, true);
                }
            } else if (this.focusedButtonId == R.id.imageButtonIntermediateButton1) {
                this.focusedButtonId = R.id.imageButtonIntermediateButton2;
                this.updateButtonStates(false, false);
            } else if (this.focusedButtonId == R.id.imageButtonIntermediateButton2) {
                // Down from the second button goes to Play when isSubtitleEnabled or the player is
                // paused. Otherwise it goes to the first available of PiP, Teletext, HbbTV and the
                // movie position row.
                if (!this.isSubtitleEnabled() && !this.isPlayerPaused()) {
                    if (this.isBuffering()) {
                        this.focusedButtonId = R.id.imageButtonPiP;
                    } else if (this.isChannelListShown()) {
                        this.focusedButtonId = R.id.imageButtonTeletext;
                    } else if (this.hasHbbTv()) {
                        this.focusedButtonId = R.id.imageButtonHbbTV;
                    } else if (this.isSubtitleEnabled() || this.canEnterPip()) {
                        this.focusedButtonId = R.id.imageButtonMoviePosStart;
                    }
                } else {
                    this.focusedButtonId = R.id.imageButtonPlay;
                }
                this.updateButtonStates(false, false);
            } else if (this.focusedButtonId == R.id.imageButtonPlay) {
                if (this.isBuffering()) {
                    this.focusedButtonId = R.id.imageButtonPiP;
                } else if (!this.isSubtitleEnabled() && !this.canEnterPip()) {
                    if (this.isChannelListShown()) {
                        this.focusedButtonId = R.id.imageButtonTeletext;
                    } else if (this.hasHbbTv()) {
                        this.focusedButtonId = R.id.imageButtonHbbTV;
                    }
                } else {
                    this.focusedButtonId = R.id.imageButtonMoviePosStart;
                }
                this.updateButtonStates(false, false);
            } else if (this.focusedButtonId == R.id.imageButtonRecordDirect && (this.isSubtitleEnabled() || this.canEnterPip()) && this.isBuffering()) {
                this.focusedButtonId = R.id.imageButtonMoviePosStart;
                this.updateButtonStates(false, false);
            } else if (this.focusedButtonId == R.id.imageButtonTeletext && this.hasHbbTv()) {
                this.focusedButtonId = R.id.imageButtonHbbTV;
                this.updateButtonStates(false, false);
            } else if (this.focusedButtonId == R.id.imageButtonTeletext && this.isSubtitleEnabled()) {
                this.focusedButtonId = R.id.imageButtonMoviePosStart;
                this.updateButtonStates(false, false);
            } else if (this.focusedButtonId == R.id.imageButtonRecordDirect && this.hasHbbTv()) {
                this.focusedButtonId = R.id.imageButtonHbbTV;
                this.updateButtonStates(false, false);
            } else if (this.focusedButtonId == R.id.imageButtonPiP) {
                if (this.isChannelListShown()) {
                    this.focusedButtonId = R.id.imageButtonTeletext;
                } else if (this.hasHbbTv()) {
                    this.focusedButtonId = R.id.imageButtonHbbTV;
                } else if ((this.isSubtitleEnabled() || this.canEnterPip()) && this.isBuffering()) {
                    this.focusedButtonId = R.id.imageButtonMoviePosStart;
                }
                this.updateButtonStates(false, false);
            } else if (this.focusedButtonId == R.id.imageButtonMoviePosStart || this.focusedButtonId == R.id.imageButtonMoviePosMinus10 || this.focusedButtonId == R.id.imageButtonMoviePosPlus10) {
                this.focusedButtonId = R.id.seekBar;
                this.focusedBookmarkIndex = -1;
                this.updateButtonStates(false, false);
            } else if (this.focusedButtonId == -1 && this.isSubtitleEnabled() && this.focusedBookmarkIndex >= 0) {
                this.focusedButtonId = R.id.seekBar;
                this.focusedBookmarkIndex = -1;
                this.updateButtonStates(false, false);
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
            this.togglePlayPause();
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            this.seekBy(this.getSeekStep(0));
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
            this.seekBy(this.getSeekStep(0) * -1);
        }

        // Every key that did not return earlier also passes through handleSeekKey, whose result is
        // not used.
        this.handleSeekKey(keyCode);
    }

    /**
     * Digits 3, 6 and 9 seek forward by steps 1, 2 and 3, and digits 1, 4 and 7 seek back by the
     * same steps. These six keys return true even when no seek happens because there is no player
     * or isSubtitleEnabled is false. Every other key returns false.
     */
    public final boolean handleSeekKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_3) {
            if (this.player != null && this.isSubtitleEnabled()) {
                this.seekBy(this.getSeekStep(1));
            }
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_6) {
            if (this.player != null && this.isSubtitleEnabled()) {
                this.seekBy(this.getSeekStep(2));
            }
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_9) {
            if (this.player != null && this.isSubtitleEnabled()) {
                this.seekBy(this.getSeekStep(3));
            }
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_1) {
            if (this.player != null && this.isSubtitleEnabled()) {
                this.seekBy(this.getSeekStep(1) * -1);
            }
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_4) {
            if (this.player != null && this.isSubtitleEnabled()) {
                this.seekBy(this.getSeekStep(2) * -1);
            }
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_7) {
            if (this.player != null && this.isSubtitleEnabled()) {
                this.seekBy(this.getSeekStep(3) * -1);
            }
            return true;
        }

        return false;
    }

    /**
     * Only acts while the number is shown. It hides the layout and cancels the worker but keeps
     * channelNumberText, which the next digit then clears.
     */
    public final void hideChannelNumber() {
        if (this.channelNumberVisible) {
            this.findViewById(R.id.layoutChannelNumber).setVisibility(View.GONE);
            if (this.channelNumberTask != null) {
                this.channelNumberTask.cancel(true);
            }
            this.channelNumberVisible = false;
        }
    }

    public final void hideSettings() {
        this.findViewById(R.id.settingsLayout).setVisibility(View.GONE);
        this.settingsShown = false;
        this.settingsSubMode = false;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        // Screens narrower than 1800 px get the 720p layout, unless the activity starts in PiP.
        int layout;
        if (this.getScreenWidth() < 1800 && !BasePlayerActivity.inPictureInPicture) {
            AppController.log("Using 720p layout because of width " + this.getScreenWidth(), false, false, false);
            layout = R.layout.activity_video_tv_720;
        } else {
            layout = R.layout.activity_video_tv;
        }

        // The layout must exist before any findViewById call, and the menu starts hidden.
        this.setContentView(layout);
        this.findViewById(R.id.intermediateMenu).setVisibility(View.GONE);
        this.findViewById(R.id.intermediateMenu).getVisibility();

        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            this.workaroundActive = this.getIntent().getBooleanExtra("WORKAROUND_ACTIVE", false);
            if (this.workaroundActive) {
                this.workaroundMode = true;
            }
            AppController.log("Workaround active: " + this.workaroundActive, false, false, false);
        }

        // The player is set up last, after the workaround flags that affect player choice are
        // read.
        this.initPlayer(this.getCurrentSource());
    }

    /**
     * Teardown order: teletext mode, hide timer, the main player, the fallback player and the
     * subtitle ExoMediaPlayer, then the superclass.
     */
    @Override
    public void onDestroy() {
        this.setTeletextMode(true);

        if (this.hideTimerTask != null) {
            this.hideTimerTask.cancel(true);
        }

        if (this.player != null) {
            // An ExoMediaPlayer main player is stopped through a runnable on the UI thread. Other
            // players are stopped directly.
            if (this.player instanceof ExoMediaPlayer) {
                this.runOnUiThread(new PlayerRunnable(this, 0));
            } else {
                this.player.stopMedia(true, false, true);
            }
        }

        if (fallbackPlayer != null) {
            // A VlcPlayer fallback is stopped directly. Any other fallback is stopped through a
            // runnable on the UI thread.
            if (fallbackPlayer instanceof VlcPlayer) {
                fallbackPlayer.stopMedia(true, true, true);
            } else {
                this.runOnUiThread(new PlayerRunnable(this, 1));
            }
            fallbackPlayer = null;
        }

        if (this.exoPlayer != null) {
            this.exoPlayer.stopMedia(true, false, true);
            this.exoPlayer = null;
            this.pendingSubtitleTrack = -1;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Cancels the hide timer and records when the pause happened.
        if (this.hideTimerTask != null) {
            this.hideTimerTask.cancel(true);
        }
        this.pauseTimestamp = System.currentTimeMillis();
        super.onPause();
    }

    @Override
    public final void onPictureInPictureModeChanged(boolean inPip, Configuration config) {
        super.onPictureInPictureModeChanged(inPip, config);
        // Leaving PiP marks the bottom bar closed, so dispatchKeyEvent stops sending keys to
        // handleKeyNavigation until the bar is opened again.
        if (!inPip) {
            bottomBarVisible = false;
        }
    }

    @Override
    public final void onPictureInPictureUiStateChanged(PictureInPictureUiState pipUiState) {
        super.onPictureInPictureUiStateChanged(pipUiState);
        Objects.toString(pipUiState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.pauseTimestamp != -1L) {
            this.pauseTimestamp = -1L;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Returns early when an external player or one of this activity's dialog activities was
        // launched, both marked by static flags. Otherwise it stops every player and finishes, so
        // moving to the background ends playback.
        if (TVVideoActivity.externalLaunched || TVVideoActivity.initialized) {
            return;
        }

        this.player.stopMedia(false, false, false);
        if (fallbackPlayer != null) {
            // A VlcPlayer fallback also has its PiP surface hidden.
            if (fallbackPlayer instanceof VlcPlayer) {
                fallbackPlayer.stopMedia(true, true, true);
                findViewById(R.id.player_surface_vlc_pip).setVisibility(View.GONE);
            } else {
                fallbackPlayer.stopMedia(true, false, true);
            }
            fallbackPlayer = null;
        }

        if (this.exoPlayer != null) {
            this.exoPlayer.stopMedia(true, false, true);
            this.exoPlayer = null;
            this.pendingSubtitleTrack = -1;
        }

        this.finish();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Touches are handled only while teletext is visible. The event is still passed to the
        // superclass afterwards.
        if (event.getAction() == MotionEvent.ACTION_DOWN && teletextVisible) {
            TeletextView view = teletextView;
            float x = event.getX();
            float y = event.getY();
            TeletextSession session = view.session;
            session.log("Teletext: Click " + x + "/" + y);
            // Pixel coordinates become 1-based cells: with offsetY 20, rowHeight 30 and y = 110,
            // the row is (110 - 20) / 30 + 1 = 4.
            int row = (int) ((y - view.offsetY) / view.rowHeight) + 1;
            int column = (int) ((x - view.offsetX) / view.charWidth) + 1;
            session.log("Teletext: Click Row " + row + "/ Char: " + column);
            // A tap on row 1 goes to the session's title-row handler. Any other row searches for a
            // page link on that row within three columns of the tap and opens the first match.
            if (row != 1) {
                // Find a page link on the clicked row close to the clicked column
                Integer page = null;
                search:
                for (Object entry : view.pageLinks.entrySet()) {
                    for (Object item : (List) ((Map.Entry) entry).getValue()) {
                        PageLink link = (PageLink) item;
                        if (link.row == row) {
                            session.log("Teletext: PageLink Row found. " + link.row + " -> Link. " + link.column + " Searching for: " + column);
                            int distance = link.column - column;
                            if (distance >= -3 && distance <= 3) {
                                page = link.page;
                                break search;
                            }
                        }
                    }
                    // The message is logged after each link group that had no match, so one tap
                    // can produce several lines.
                    session.log("Teletext: PageLink not found");
                }
                if (page != null) {
                    view.showPage(page, true, true);
                }
            } else {
                session.onTitleRowClick();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Resets teletext state, removes the teletext view from the main layout, hides its button and
     * number rows, and closes the digit menu.
     */
    public final void hideTeletext() {
        TeletextUtil.reset(this);
        if (teletextView != null) {
            ((RelativeLayout) this.findViewById(R.id.mainLayout)).removeView(teletextView);
        }
        if (this.findViewById(R.id.buttonBarLayoutTeletext) != null) {
            this.findViewById(R.id.buttonBarLayoutTeletext).setVisibility(View.GONE);
            this.findViewById(R.id.tableLayoutTeletextNumbers).setVisibility(View.GONE);
        }
        teletextVisible = false;
        this.setTeletextVisible(false);
    }

    public final boolean isSettingsVisible() {
        return this.findViewById(R.id.settingsLayout).getVisibility() == View.VISIBLE;
    }

    public final void syncPlayerPosition() {
        // Runs only when the secondary ExoMediaPlayer, the main player and the isSubtitleEnabled
        // mode are all present. It resumes the secondary player if needed and seeks it to the main
        // player's fractional position with seekMode.
        if (this.exoPlayer != null && this.player != null && this.isSubtitleEnabled()) {
            this.player.getPosition();
            if (!this.exoPlayer.isPlaying()) {
                this.exoPlayer.play();
            }
            ExoMediaPlayer exoPlayer = this.exoPlayer;
            float position = this.player.getPosition();
            exoPlayer.seekToPosition(this.seekMode, position);
        }
    }

    /**
     * Any positive level mutes to 0 and 0 restores 100. The earlier level is not remembered.
     */
    public final void toggleMute() {
        if (this.volumeLevel > 0) {
            this.volumeLevel = 0;
        } else if (this.volumeLevel == 0) {
            this.volumeLevel = 100;
        }
        this.updateButtonStates(false, false);
        this.setMediaVolume(this.volumeLevel);
    }

    @Override
    public final void releasePlayer() {
        this.runOnUiThread(new PlayerRunnable(this, 2));
    }

    /**
     * Subclass hooks. refreshSettingsDisplay repaints the settings panel that showDelaySettings
     * opens.
     */
    public abstract void refreshSettingsDisplay();

    public abstract void applyPosition(int position);

    /**
     * Formats the start and end labels of the EPG progress mode.
     */
    public abstract String formatTime(Date date);

    /**
     * Supplies the value handed to each new hide timer task and to cachedPosition.
     */
    public abstract int getCurrentPosition();

    /**
     * Level 0 is used by the arrow and transport keys, and levels 1 to 3 by the digit pairs in
     * handleSeekKey.
     */
    public abstract int getSeekStep(int level);

    /**
     * isDefaultChannel sets the channel-default checkbox in the delay settings. isSubtitleDefault
     * sets it in the subtitle dialog.
     */
    public abstract boolean isDefaultChannel();

    public abstract boolean isSubtitleDefault();

    /**
     * Controls whether the HbbTV button appears and whether focus navigation stops on it.
     */
    public abstract boolean hasHbbTv();

    /**
     * Together with workaroundMode, selects index 3 as the current player when no player package
     * is stored.
     */
    public abstract boolean isSoftwarePlayback();

    /**
     * A paused player shows the playback controls and makes the Play button part of the up and
     * down focus order.
     */
    public abstract boolean isPlayerPaused();

    public abstract void releasePlayer2();
}
