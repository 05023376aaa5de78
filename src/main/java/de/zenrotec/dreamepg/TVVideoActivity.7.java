package de.zenrotec.dreamepg;

import android.app.RemoteAction;
import android.graphics.Point;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import de.zenrotec.dreamepg.leanback.PlaybackFragment;
import de.zenrotec.dreamplayer.exo.ui.SubtitleView;
import de.zenrotec.dvbc.tv.player.R;
import app.dialog.AbstractPlaybackEngine;
import app.dialog.PlayerBaseActivity;
import app.dialog.PlayerSettings;
import app.epg2.AppController;
import app.exo.player.ExoMediaPlayer;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import app.model2.EpgEvent2;
import app.model2.ServiceSettings;
import app.ui.DelayTask;
import app.ui.DownloadUtil;
import app.ui.ProfilePreferences;
import app.ui.TimeshiftManager;
import app.ui.Updatable;
import vlc.DeviceInfo;
import vlc.VlcPlayer;

public class TVVideoActivity extends PlayerBaseActivity implements PropertyChangeListener, Updatable {

    /**
     * Static, so the ref and events are shared by every instance of this activity.
     */
    public static String lastSavedRef;

    public static EpgEvent2 currentEvent2;
    public static EpgEvent2 pendingEvent;

    public static String bouquetRef;
    public static MainActivityTV mainActivity;
    public static final String TAG = "TVVideoActivity";
    public DelayTask leftButton;
    public Timer refreshTimer = null;
    /**
     * Makes sure default_vol is applied only on the first getCurrentSource call.
     */
    public boolean defaultVolumeApplied;
    public boolean timeshiftRequested;
    public boolean downArrowShown = false;

    public boolean focusedGroup;

    public boolean changeChannelsUp;

    public boolean timelineMenuVisible;

    public DreamTimelineTVView timelineView;
    public static boolean detailsVisible;
    public boolean hasTimer;
    public boolean locked = false;

    @Override
    public final PlayerSettings getCurrentSource() {
        ServiceSettings defaultService = null;
        if (currentEvent2 != null)
            defaultService = AppController.getInstanceWithContext(this).getDefaultService(currentEvent2.getServiceRef());
        PlayerSettings player = new PlayerSettings();

        player.bufferSize = ProfilePreferences.getInstance(this).getInt(1500, "settings_buffer");
        player.deblocking = ProfilePreferences.getInstance(this).getInt(0, "settings_deblocking");
        ProfilePreferences.getInstance(this).getInt(2, "settings_chroma");
        player.frameSkip = ProfilePreferences.getInstance(this).getBoolean("frame_skip", true);
        player.audioStretch = ProfilePreferences.getInstance(this).getBoolean("audio_stretch", false);
        player.resampler = ProfilePreferences.getInstance(this).getInt(-1, "resampler");
        player.deinterlacing = ProfilePreferences.getInstance(this).getBoolean("deinterlacing_tv", false);
        player.openGlMode = ProfilePreferences.getInstance(this).getInt(-1, "opengl_tv");
        player.hardwareOnly = AppController.getInstanceWithContext(this).hardwareOnly;
        player.softwareDecoding = this.isSoftwarePlayback();
        player.subtitleColor = ProfilePreferences.getInstance(this).getString("subtitle_color", "16777215");
        player.subtitleSize = ProfilePreferences.getInstance(this).getString("subtitle_size", "16");
        player.subtitleBold = ProfilePreferences.getInstance(this).getBoolean("subtitle_bold", false);
        player.subtitleBackground = ProfilePreferences.getInstance(this).getBoolean("subtitle_background", true);
        player.smallScreen = AppController.isSmallScreen();
        player.deinterlacingMode = ProfilePreferences.getInstance(this).getString("deinterlacing_mode", "x");
        // Only the stored value 1 enables the new hardware decoder; any other value leaves it off.
        player.newHardwareDecoder = 1 == (ProfilePreferences.getInstance(this).getInteger(0, "m2hwnew")).intValue();
        player.timeshift = false;
        player.recording = false;
        player.retryCount = 2;
        player.extraOptions = "";
        player.compatibilityMode = AppController.getInstanceWithContext(this).compatibilityMode;
        player.ffmpegAudio = ProfilePreferences.getInstance(this).getBoolean("ffmpeg_audio", true);
        player.tunneledPlayback = ProfilePreferences.getInstance(this).getBoolean("tunneled_playback", false);
        // Weak references keep the settings object from holding the views alive after the activity
        // goes away.
        player.surface =
                new WeakReference<Surface>(((SurfaceView) findViewById(R.id.player_surface)).getHolder().getSurface());
        player.vlcSurface = new WeakReference<Surface>(((SurfaceView) findViewById(R.id.player_surface_vlc)).getHolder().getSurface());
        player.surfaceView = new WeakReference<SurfaceView>(((SurfaceView) findViewById(R.id.player_surface)));
        player.vlcSurfaceView = new WeakReference<SurfaceView>(((SurfaceView) findViewById(R.id.player_surface_vlc)));
        player.subtitleView = new WeakReference<SubtitleView>(((SubtitleView) findViewById(R.id.exo_subtitles)));
        player.subtitleSurfaceView = new WeakReference<SurfaceView>(((SurfaceView) findViewById(R.id.subtitles_surface)));

        player.screenWidth = getScreenWidth();
        // Called for its side effect of storing screen_height. The height used below comes from
        // the real display size instead.
        getScreenHeight();
        try {
            WindowManager wmgr = getWindowManager();

            Point screenSize = new Point();
            try {
                // getRealSize is looked up by reflection. If the lookup or call fails, getSize is
                // used, which may leave out system decorations.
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
            // Used only if the window manager or display itself throws.
            player.screenHeight = 1080;
        }
        player.audioPassthrough = ProfilePreferences.getInstance(this).getBoolean("audio_passthrough", false);
        // Throws NumberFormatException if the stored audio_device is not a number; nothing here
        // catches it.
        player.audioDevice = Integer.valueOf(ProfilePreferences.getInstance(this).getString("audio_device", "0"));
        // Orientation 1 is portrait; there the width and height sources are swapped.
        player.displayHeight = getResources().getConfiguration().orientation == 1 ? AppController.getInstanceWithContext(this).getDisplayWidth(true, this) : AppController.getInstanceWithContext(this).getDisplayHeight(true, this);
        player.displayWidth = getResources().getConfiguration().orientation == 1 ? AppController.getInstanceWithContext(this).getDisplayHeight(true, this) : AppController.getInstanceWithContext(this).getDisplayWidth(true, this);

        // The device is detected by the ro.product.brand system property, ignoring case.
        player.magentaDevice = "MagentaTV".equalsIgnoreCase(DeviceInfo.getSystemProperty("ro.product.brand"));

        // False when there is no current event.
        player.radio = currentEvent2 != null && currentEvent2.radio;

        // -1 means no default volume. Otherwise it is applied once per activity instance, so later
        // calls keep the user's current volume.
        int defaultVol = ProfilePreferences.getInstance(this).getInt(-1, "default_vol");
        if (defaultVol != -1 && !defaultVolumeApplied) {
            player.initialVolume = defaultVol;
            volumeLevel = defaultVol;
            defaultVolumeApplied = true;
        }

        // A per-service hardware mode overrides the global setting unless it is -1.
        if (defaultService != null && defaultService.hardwareMode != -1)
            player.hardwareMode = defaultService.hardwareMode;
        else
            player.hardwareMode = ProfilePreferences.getInstance(this).getInt(0, "settings_hardware");

        if (defaultService != null && "EXO".equalsIgnoreCase((defaultService.playerType)))
            player.useExoPlayer = true;
        else if (defaultService != null && !"EXO".equalsIgnoreCase(defaultService.playerType) && defaultService.hardwareMode != -1)
            player.useExoPlayer = false;
        else
            player.useExoPlayer = "EXO".equals(ProfilePreferences.getInstance(this).getString("global_player", "Internal"));

        player.useExoPlayer = false;

        player.lowLatency = false;
        player.teletext = ProfilePreferences.getInstance(this).getBoolean("teletext2", true);
        player.autoStart = true;

        return player;
    }

    @Override
    public final int getScreenHeight() {
        WindowManager wmgr = getWindowManager();
        Point screenSize = null;

        try {
            screenSize = new Point();
            wmgr.getDefaultDisplay().getSize(screenSize);

            ProfilePreferences.getInstance(this).putInt(screenSize.y, "screen_height");

            return screenSize.y;
        } catch (Exception e) {
        }

        return 1080;
    }

    @Override
    public final int getScreenWidth() {
        WindowManager wmgr = getWindowManager();
        Point screenSize = null;

        try {
            screenSize = new Point();
            wmgr.getDefaultDisplay().getSize(screenSize);

            ProfilePreferences.getInstance(this).putInt(screenSize.x, "screen_width");

            return screenSize.x;
        } catch (Exception e) {
        }

        return 1920;
    }

    @Override
    public final boolean isSoftwarePlayback() {
        if (AppController.getInstanceWithContext(this).hardwareOnly)
            return false;

        // hardwareOnly always wins over both the per-event decoder and workaroundMode.
        return "SOFTWARE".equals(getDecoderType(this, currentEvent2)) || workaroundMode;
    }

    @Override
    public final boolean isPlayerPaused() {
        return TimeshiftManager.getInstance(this).isTimeshiftAllowed();
    }

    @Override
    public final long getPosition() {
        // Position is the cached Date for the timeshift channel in epoch milliseconds. It is 0
        // when the cache is null or has no entry for that channel.
        int channelId = TimeshiftManager.getInstance(this).channelId;
        HashMap cache = DownloadUtil.cache;
        if (cache != null && cache.containsKey(channelId))
            return ((Date) DownloadUtil.cache.get(channelId)).getTime();

        return 0L;
    }

    /**
     * During timeshift the actions are previous, play/pause and forward; otherwise previous and
     * next event. Each action gets its own code for createPipActionIntent.
     */
    @Override
    public final ArrayList<android.app.RemoteAction> getPipActions() {
            ArrayList<android.app.RemoteAction> actions = new ArrayList<android.app.RemoteAction>();
            if (isTimeshiftActive()) {
                actions.add(new android.app.RemoteAction(Icon.createWithResource(this, 2131231637), this.getString(R.string.rc_prev), this.getString(R.string.rc_prev), createPipActionIntent(4)));
                actions.add(new android.app.RemoteAction(Icon.createWithResource(this, 2131231610), this.getString(R.string.rc_play) + "/" + this.getString(R.string.rc_pause), this.getString(R.string.rc_play) + "/" + this.getString(R.string.rc_pause), createPipActionIntent(1)));
                actions.add(new android.app.RemoteAction(Icon.createWithResource(this, 2131231326), this.getString(R.string.rc_forward), this.getString(R.string.rc_forward), createPipActionIntent(5)));
            } else {
                actions.add(new android.app.RemoteAction(Icon.createWithResource(this, 2131231390), this.getString(R.string.prev_event), this.getString(R.string.prev_event), createPipActionIntent(2)));
                actions.add(new android.app.RemoteAction(Icon.createWithResource(this, 2131231393), this.getString(R.string.next_event), this.getString(R.string.next_event), createPipActionIntent(3)));
            }

            return actions;
    }

    /**
     * When changeChannelsUp is set, up/down zap and left/right are free. Otherwise right/left zap.
     * The channel keys always zap.
     */
    public final boolean isChannelUpKey(int keyCode) {
        return ((changeChannelsUp && keyCode == KeyEvent.KEYCODE_DPAD_UP)
                || (!changeChannelsUp && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                || keyCode == KeyEvent.KEYCODE_CHANNEL_UP);
    }

    public final boolean isChannelDownKey(int keyCode) {
        return ((changeChannelsUp && keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                || (!changeChannelsUp && keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN);
    }

    /**
     * Zapping holds up/down only when no intent is being sent, the event is not a movie, timeshift
     * is not running and no group has focus. In that case PiP navigation moves to right; otherwise
     * it stays on up.
     */
    public final boolean isPipNavigationUp(int keyCode, EpgEvent2 epgEvent, boolean sendingIntent) {
        boolean activeZapping = !sendingIntent && changeChannelsUp && epgEvent != null && !epgEvent.isMovie() && !TimeshiftManager.getInstance(this).running && !focusedGroup;
        if ((activeZapping && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) || (!activeZapping && keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
            return true;
        }

        return false;
    }

    public final boolean isPipNavigationDown(int keyCode, EpgEvent2 epgEvent, boolean sendingIntent) {
        boolean activeZapping = !sendingIntent && changeChannelsUp && epgEvent != null && !epgEvent.isMovie() && !TimeshiftManager.getInstance(this).running && !focusedGroup;
        // Key code 244 counts only on MagentaTV devices
        boolean magentaKey = keyCode == 244 && "MagentaTV".equalsIgnoreCase(DeviceInfo.getSystemProperty("ro.product.brand"));
        // The guide key, and key 244 on MagentaTV devices, always count as down, whatever the
        // zapping state.
        if ((activeZapping && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) || (!activeZapping && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) || magentaKey || keyCode == KeyEvent.KEYCODE_GUIDE) {
            return true;
        }

        return false;
    }

    @Override
    public final void releasePlayer() {
        // Only marks the playback fragment hidden and refreshes state; the engine itself is not
        // touched here.
        PlaybackFragment.visible = false;
        refreshPlayerState();
    }

    public final void hideTimelineMenu() {
        // Does nothing unless the menu is present and visible. When it hides the menu, it restores
        // the info bar and returns focus to the timeline.
        if (this.findViewById(R.id.layoutTimelineMenu) != null && this.findViewById(R.id.layoutTimelineMenu).getVisibility() == View.VISIBLE) {
            this.findViewById(R.id.layoutTimelineMenu).setVisibility(View.GONE);
            setInfoBarVisible(true);
            timelineMenuVisible = false;

            if (timelineView != null)
                timelineView.requestFocus();
        }

    }

    public final void hideTimelineHelp() {
        // timelineView is cleared before hideTimelineMenu runs, so focus is not requested on the
        // view that was just hidden.
        if (detailsVisible && timelineView != null) {
            timelineView.setVisibility(View.GONE);
            timelineView = null;
            detailsVisible = false;
        }
        hideTimelineMenu();

        findViewById(R.id.layoutTimelineHelp).setVisibility(View.GONE);
    }

    /**
     * Starts picture-in-picture for nextEvent, which must not be null. An existing engine is
     * reused for the new stream; otherwise a second engine is built with its own surface, size and
     * position. The event and ref are stored in static fields before playback starts.
     */
    public final void startPip(EpgEvent2 nextEvent, String ref) {
        AppController.log("PiP: Start", false, false, false);

        setTeletextMode(true);

        pendingEvent = nextEvent;
        lastSavedRef = ref;

        if (playbackEngine != null) {
            playbackEngine.startPlayback(getStreamUrl(this, timeshiftRequested, false, nextEvent), nextEvent.getTitle(), nextEvent.live,
                    nextEvent.streamType, nextEvent.isMovie());
            playbackEngine.clearSubtitles();
        } else {
            PlayerSettings source = getCurrentSource();

            String decoder = ProfilePreferences.getInstance(this).getString("pip_decoder", "-1");

            // With the automatic decoder setting ("-1"), Xiaomi devices always get ExoPlayer and
            // skip the brand checks below.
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
                    // Amazon devices other than AFTR and AFTGAZL always go to VLC with
                    // hardwareMode 2, whatever decoder was chosen.
                    amazon1 = ("Amazon".equalsIgnoreCase(brand) && !Build.MODEL.equals("AFTR") && !Build.MODEL.equals("AFTGAZL"));
                }

                if (amazon1) {
                    source.useExoPlayer = false;
                    source.hardwareMode = 2;
                } else {
                    // SOFTWARE means something different per engine: a softwareDecoding flag for
                    // ExoPlayer, hardwareMode 2 for VLC.
                    if ("SOFTWARE".equals(decoder)) {
                        if (source.useExoPlayer)
                            source.softwareDecoding = true;
                        else
                            source.hardwareMode = 2;
                    } else if ("VLC".equals(decoder)) {
                        source.useExoPlayer = false;
                    } else if ("EXO".equals(decoder)) {
                        source.useExoPlayer = true;
                    }
                }
            }

            int playerView;

            // ExoPlayer draws on the PiP surface, and the VLC and subtitle surfaces are cleared so
            // it cannot draw onto the main player's views.
            if (source.useExoPlayer) {
                source.vlcSurface = new WeakReference<Surface>(null);
                source.vlcSurfaceView = new WeakReference<SurfaceView>(null);
                source.subtitleSurfaceView = new WeakReference<SurfaceView>(null);
                source.surfaceView = new WeakReference<SurfaceView>(((SurfaceView) this.findViewById(R.id.player_surface_pip)));
                source.surface = new WeakReference<Surface>(((SurfaceView) this.findViewById(R.id.player_surface_pip)).getHolder().getSurface());
                playerView = R.id.player_surface_pip;
            } else {
                playerView = R.id.player_surface_vlc_pip;
                source.vlcSurface = new WeakReference<Surface>(((SurfaceView) this.findViewById(R.id.player_surface_vlc_pip)).getHolder().getSurface());
                source.vlcSurfaceView = new WeakReference<SurfaceView>(((SurfaceView) this.findViewById(R.id.player_surface_vlc_pip)));
            }

            // PiP always starts muted.
            source.initialVolume = 0;

            // Sizes are 16:9: 0 is 320x180, 1 (default) is 640x360 and 2 is 960x540. Any other
            // value leaves the size at 0x0.
            int size = ProfilePreferences.getInstance(this).getInt(1, "pip_size");

            int sizeX = 0;
            int sizeY = 0;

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

            source.displayWidth = sizeX;
            source.screenWidth = sizeX;
            source.videoWidth = sizeX;
            source.displayHeight = sizeY;
            source.screenHeight = sizeY;

            findViewById(playerView).getLayoutParams().width = sizeX;
            findViewById(playerView).getLayoutParams().height = sizeY;

            int pos = ProfilePreferences.getInstance(this).getInt(2, "pip_pos");
            int border = ProfilePreferences.getInstance(this).getInt(50, "pip_border");

            int yMargin = 0;
            int xMargin = 0;

            // Default is bottom-right (2) with a 50 px border. On a 1920x1080 screen at size 1
            // that gives x = 1920 - 640 - 50 = 1230 and y = 1080 - 360 - 50 = 670. Unknown
            // positions leave both margins at 0.
            if (pos == 0) { // Top/Left
                yMargin = border;
                xMargin = border;
            } else if (pos == 1) {  // Top/R
                xMargin = this.getScreenWidth() - sizeX - border;
                yMargin = border;
            } else if (pos == 2) { // Bottom/R
                xMargin = this.getScreenWidth() - sizeX - border;
                yMargin = this.getScreenHeight() - sizeY - border;
            } else if (pos == 3) { // Bottom/L
                xMargin = border;
                yMargin = this.getScreenHeight() - sizeY - border;
            }

            // The right and bottom margins are read back so only the left and top margins change.
            int bottom = ((RelativeLayout.LayoutParams) this.findViewById(playerView).getLayoutParams()).bottomMargin;
            int right2 = ((RelativeLayout.LayoutParams) this.findViewById(playerView).getLayoutParams()).rightMargin;

            ((RelativeLayout.LayoutParams) this.findViewById(playerView).getLayoutParams()).setMargins(xMargin, yMargin, right2, bottom);

            if (this.shouldUseExoPlayer(source)) {
                playbackEngine = new ExoMediaPlayer(this);
            } else {
                playbackEngine = new VlcPlayer(this);
            }

            playbackEngine.initialize(this, source, this, true, false, false, false);

            // Raised only after initialize so the PiP surface ends up above the main surfaces.
            if (this.shouldUseExoPlayer(source)) {
                this.findViewById(R.id.player_surface_pip).bringToFront();
            }
            playbackEngine.startPlayback(getStreamUrl(this, timeshiftRequested, false, nextEvent), nextEvent.getTitle(), nextEvent.live,
                    nextEvent.streamType, nextEvent.isMovie());
            playbackEngine.stopPlayer();
            playbackEngine.startPlayer();
        }

        ((SurfaceView) this.findViewById(R.id.player_surface_pip)).setZOrderMediaOverlay(false);

        // Raised after the PiP surface so the progress bar is never hidden behind it.
        findViewById(R.id.progressBarLayout).bringToFront();
        findViewById(R.id.pipWorkaround).setVisibility(View.VISIBLE);
    }

}
