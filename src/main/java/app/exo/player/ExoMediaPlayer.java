/*
 * Wraps a Media3 SimpleExoPlayer behind the AbstractPlaybackEngine interface so player activities
 * can drive it like any other engine. initialize must run first: it builds the renderers factory,
 * track selector, load control and player, applies a stored volume, attaches the surface from
 * PlayerSettings and registers this object as listener. startStream and replaceMedia then choose a
 * media source from the URL prefix and prepare it. Player callbacks update shared fields such as
 * playbackState, playbackStarted, videoAspectRatio and lastError and forward PlayerEvent
 * notifications. Track menus and track switching work on the selector's mapped track info, with
 * renderer index 1 handled as audio and 3 as subtitles, and group indices as menu codes.
 */
package app.exo.player;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.Size;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.SimpleExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.rtsp.RtspMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.text.TextOutput;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import androidx.media3.exoplayer.trackselection.TrackSelection;
import androidx.media3.exoplayer.trackselection.TrackSelectionArray;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.exoplayer.util.EventLogger;
import androidx.media3.extractor.DefaultExtractorsFactory;

import app.dialog.BasePlayerActivity;
import app.dialog.PageLabel;
import app.dialog.AbstractPlaybackEngine;
import app.dialog.PlayerEvent;
import app.dialog.PlayerLogger;
import app.dialog.PlayerSettings;

import de.zenrotec.dreamplayer.exo.ui.ScaledVideoView;
import de.zenrotec.dreamplayer.exo.ui.SubtitleView;
import de.zenrotec.dvbc.tv.player.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Receives subtitle cues through TextOutput and player events through the addListener(this) call
 * in initialize; most methods dereference player without a null check, so they may only run
 * between initialize and releasePlayer.
 */
public final class ExoMediaPlayer
extends AbstractPlaybackEngine
implements TextOutput {
    /**
     * Static, so every instance shares one cache; releaseMedia and replaceMedia release it and
     * reset it to null, and no code in this class assigns it.
     */
    public static SimpleCache shared_cache;
    /**
     * Null until initialize builds it, and null again after releasePlayer.
     */
    public SimpleExoPlayer player;
    /**
     * Built in initialize; supplies the mapped track info for the menus and takes the overrides
     * that switch tracks.
     */
    public DefaultTrackSelector trackSelector;
    /**
     * Mirrors the last value passed to player.setPlayWhenReady; isPlaying reads this field instead
     * of asking the player.
     */
    public boolean playWhenReady;
    /**
     * When false, getSubtitleTrack reports -1 without querying the selector.
     */
    public boolean subtitlesEnabled;
    // set once the initial volume has been applied after playback started
    public boolean volumeApplied;
    /**
     * Once setVolume has run, this stays true, so its value wins over settings.volume in
     * initialize and on every ready callback.
     */
    public boolean hasPendingVolume;
    public int pendingVolume;
    /**
     * True while the placeholder view covers the surface; updateAspectRatio skips resizing as long
     * as it is set.
     */
    public boolean surfaceHidden;
    /**
     * Reset to false when a stream is started or replaced, and set only on the first STATE_READY
     * callback during which isPlaying is true.
     */
    public boolean playbackStarted = false;
    /**
     * Set when a stream is prepared and cleared together with the first playbackStarted; stays
     * true if no media source could be built.
     */
    public boolean loading = false;
    public boolean completed;
    /**
     * Holds the exception text followed by the category suffix built in onPlayerError, with no
     * separator between them.
     */
    public String lastError;
    /**
     * -1 means no video size callback has arrived for the current stream; getAspectRatio then
     * derives the ratio from the video format.
     */
    public float videoAspectRatio = -1.0f;

    /**
     * -1 until the first onPlayerStateChanged, otherwise one of the Player.STATE_ constants.
     */
    public int playbackState = -1;

    public ExoMediaPlayer(BasePlayerActivity baseplayeractivity) {
        super(baseplayeractivity);
    }

    /**
     * Returns the group index, not the track index, of the first track group of renderer i holding
     * a selected track, which matches the codes produced by getTrackList and taken by
     * setTrackByType. It returns -1 when there is no mapped info, when the renderer has no groups
     * or when nothing in it is selected. Example: renderer 1 with two audio groups and a selection
     * on group 1 logs group 0 as false and then returns 1.
     */
    public final int getActiveTrackIndex(int i) {
        TrackGroup trackGroup;
        TrackSelectionArray trackSelectionArray = this.player.getCurrentTrackSelections();
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            int n = mappedTrackInfo.getRendererCount();
            for (int j = 0; j < n; ++j) {
                if (j != i) continue;
                TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(j);
                // Null when the renderer has no selection, for example after setTrackByType
                // disabled it; then no track matches and the method falls through to -1.
                TrackSelection trackSelection = trackSelectionArray.get(j);
                if (trackGroupArray.length <= 0) continue;
                for (int k = 0; k < trackGroupArray.length; ++k) {
                    trackGroup = trackGroupArray.get(k);
                    for (int i2 = 0; i2 < trackGroup.length; ++i2) {
                        boolean bl = false;
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("Track active: Renderer/Group ");
                        stringBuilder.append(j);
                        stringBuilder.append(" / ");
                        stringBuilder.append(k);
                        stringBuilder.append("/");
                        // A track counts as active only if the selection refers to this same group
                        // object and includes track i2.
                        if (trackSelection != null && trackSelection.getTrackGroup() == trackGroup && trackSelection.indexOf(i2) != -1) {
                            bl = true;
                        }
                        stringBuilder.append(bl);
                        this.logDebug(stringBuilder.toString());
                        if (trackSelection == null || trackSelection.getTrackGroup() != trackGroup || trackSelection.indexOf(i2) == -1) continue;
                        this.logDebug("Track active result: " + k);
                        return k;
                    }
                }
                // Only renderer i is inspected, so once its groups are scanned without a match the
                // result is -1 and later renderers are never looked at.
                return -1;
            }
        }
        return -1;
    }

    @Override
    public final void logDebug(String string) {
        if (this.logger != null ? this.logger.isEnabled() : false) {
            string = "EXO " + string;
            if (this.logger != null) {
                this.logger.log(string);
            }
        }
    }

    @Override
    public final View getVideoView() {
        return this.settings.getSubtitleView();
    }

    /**
     * Builds one PageLabel per track group of renderer n, using the group index as code and the
     * first format of the group for the label; the list stays empty when no mapped info exists
     * yet. Example: language "deu" with mime "audio/mp4a-latm" gives "[deu] (mp4a-latm)" and then
     * "[deu] (LATM)" before audio localization.
     */
    public final ArrayList getTrackList(int n) {
        ArrayList arrayList = new ArrayList();
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            for (int j = 0; j < mappedTrackInfo.getTrackGroups(n).length; ++j) {
                Format format = mappedTrackInfo.getTrackGroups(n).get(j).getFormat(0);
                // String concatenation turns a missing language or mime type into the text "null"
                // inside the brackets.
                String string = ("[" + format.language + "] (" + format.sampleMimeType + ")").replace("audio/", "").replace("application/", "").replace("mp4a-latm", "LATM");
                if (n == 1) {
                    // Only two-channel MPEG layer 2 audio is relabelled Stereo; other channel
                    // counts keep "mpeg-L2".
                    if (format.channelCount == 2) {
                        string = string.replace("mpeg-L2", "Stereo");
                    }
                    string = this.localizeAudioLabel(string, this.streamId);
                } else if (n == 3) {
                    string = this.localizeSubtitleLabel(string);
                } else if (n == 2 && string != null) {
                    string = this.localizeLanguageCodes(string);
                }
                arrayList.add(new PageLabel(j, string));
            }
        }
        return arrayList;
    }

    @Override
    public final int getVideoHeight() {
        if (this.player.getVideoFormat() != null) {
            return this.player.getVideoFormat().height;
        }
        return 0;
    }

    @Override
    public final int getVideoWidth() {
        if (this.player.getVideoFormat() != null) {
            return this.player.getVideoFormat().width;
        }
        return 0;
    }

    @Override
    public final SurfaceView getSurfaceView() {
        if (this.settings.getSurfaceView() != null) {
            return this.settings.getSurfaceView();
        }
        return null;
    }

    /**
     * Builds the string from the platform release, for example "ExoPlayer/ (Linux;Android 11)" on
     * release 11, and logs it.
     */
    public final String getUserAgent() {
        this.settings.getClass();
        String string = "ExoPlayer/ (Linux;Android " + Build.VERSION.RELEASE + ")";
        this.logDebug("User agent: " + string);
        return string;
    }

    @Override
    public final String getResolution() {
        if (this.player != null) {
            Format format = this.player.getVideoFormat();
            if (format != null && format.width != 0) {
                return format.width + "x" + format.height;
            }
        }
        if (this.getVideoWidth() != 0) {
            return this.getVideoWidth() + "x" + this.getVideoHeight();
        }
        return "";
    }

    /**
     * Stores the flag even without a subtitle view; when enabling, style and text size are
     * reapplied and the view is raised so it draws above the video surface.
     */
    public final void setSubtitlesEnabled(boolean bl) {
        this.logDebug("Subtitles: setSubtitlesEnabled " + bl);
        this.subtitlesEnabled = bl;
        SubtitleView subtitleView = this.settings.getSubtitleView();
        if (subtitleView != null) {
            if (bl) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.applyStyle();
                subtitleView.applyTextSize();
                subtitleView.bringToFront();
                return;
            }
            subtitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setAudioDelay(long l) {
    }

    @Override
    public final String getAudioCodec() {
        if (this.player != null) {
            Format format = this.player.getAudioFormat();
            if (format != null) {
                String string = format.sampleMimeType;
                if (string != null && string.contains("/")) {
                    string = string.substring(1 + string.indexOf("/")).toUpperCase().replace("MPEG-L2", "STEREO");
                    String string2 = string.replace("AC3", "AC-3").replace("VND.", "");
                    String string3 = !string2.contains("AC3") ? string2 : "AC-3";
                    if (string3.contains("DTS")) {
                        string3 = "DTS";
                    }
                    if (string3.contains("AAC")) {
                        string3 = "AAC";
                    }
                    if (format.channelCount == 6) {
                        string3 = string3 + " 5.1";
                    }
                    return string3;
                }
            }
        }
        return "";
    }

    /**
     * n is a group index and n2 a renderer index. A negative n clears overrides and disables the
     * renderer; any other value re-enables it and overrides its selection with track 0 of group n.
     * Returns true once parameters are set, false when no mapped info exists or an exception is
     * thrown. Example: setAudioTrack(2) selects the first track of group 2 on renderer 1.
     */
    public final boolean setTrackByType(int n, int n2) {
        this.logDebug("Mediaplayer: setTrackByType: " + n + " type: " + n2);
        try {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(n2);
                // The override always names track 0, so only the first track of a group can be
                // chosen this way.
                DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(n, 0);
                if (n < 0) {
                    DefaultTrackSelector defaultTrackSelector = this.trackSelector;
                    defaultTrackSelector.setParameters(defaultTrackSelector.buildUponParameters().clearOverrides().setRendererDisabled(n2, true));
                } else {
                    DefaultTrackSelector defaultTrackSelector2 = this.trackSelector;
                    defaultTrackSelector2.setParameters(defaultTrackSelector2.buildUponParameters().setRendererDisabled(n2, false).setSelectionOverride(n2, trackGroupArray, selectionOverride));
                }
                return true;
            }
        }
        catch (Exception exception) {
            this.logInfo("Mediaplayer: setTrackByType failed for track " + n + " type: " + n2);
        }
        return false;
    }

    @Override
    public final String getFileSystemInfo() {
        return "";
    }

    @Override
    public final String getVersion() {
        return "1.2.0";
    }

    @Override
    public final int getVolume() {
        return (int)(100.0f * this.player.getVolume());
    }

    @Override
    public final boolean isEnded() {
        if (this.playbackState == Player.STATE_ENDED) {
            return true;
        }
        return false;
    }

    @Override
    public final void hideVideoSurface() {
        if (this.settings != null && this.settings.getSurfaceView() != null) {
            this.settings.getSurfaceView().setVisibility(View.GONE);
        }
    }

    @Override
    public final void initialize(Context context, PlayerSettings playerSettings, PlayerLogger playerLogger, boolean bl, boolean bl2, boolean bl3, boolean bl4) {
        SimpleExoPlayer simpleExoPlayer;
        this.settings = playerSettings;
        this.contextRef = new WeakReference<Context>(context);
        this.logger = playerLogger;
        this.isPip = bl;
        this.playbackStarted = false;
        this.completed = false;
        this.isSubtitleOnly = bl2;
        this.logDebug("Mediaplayer: initMediaPlayer EXO");
        boolean bl5 = playerSettings.preferExtensionRenderers ? true : false;
        DefaultRenderersFactory defaultRenderersFactory = new ExoRenderersFactory(context, this);
        if (playerSettings.preferExtensionRenderers) {
            defaultRenderersFactory.setExtensionRendererMode(2);
        }
        this.trackSelector = new DefaultTrackSelector(context);
        if (playerSettings.tunnelingEnabled) {
            this.trackSelector.setParameters(new DefaultTrackSelector.ParametersBuilder().setTunnelingEnabled(true).build());
        }
        // Asynchronous MediaCodec queueing is forced only from API 23 on.
        if (Build.VERSION.SDK_INT >= 23) {
            defaultRenderersFactory.forceEnableMediaCodecAsynchronousQueueing();
        }
        if (this.isSubtitleOnly) {
            defaultRenderersFactory.setMediaCodecSelector(new DefaultCodecSelector());
        } else if (playerSettings.forceHardwareDecoding) {
            defaultRenderersFactory.setMediaCodecSelector(new HardwareCodecSelector(this));
        } else if (playerSettings.preferExtensionRenderers) {
            defaultRenderersFactory.setEnableDecoderFallback(true);
            defaultRenderersFactory.setMediaCodecSelector(new FallbackCodecSelector(this));
        }
        // A release timeout of 1000 ms bounds how long release() waits for the playback thread.
        this.player = simpleExoPlayer = new SimpleExoPlayer.Builder(context, defaultRenderersFactory).setTrackSelector(this.trackSelector).setLoadControl(new DefaultLoadControl.Builder().setPrioritizeTimeOverSizeThresholds(true).setBufferDurationsMs(playerSettings.bufferMs, 50000, playerSettings.bufferMs, playerSettings.bufferMs).build()).setBandwidthMeter(new DefaultBandwidthMeter.Builder(context).build()).setReleaseTimeoutMs(1000L).build();
        // The wait task and the track menus read the player from other threads: a warning, as before
        // media3, which keeps that switch package-private.
        try {
            java.lang.reflect.Method warnOnly = SimpleExoPlayer.class.getDeclaredMethod("setThrowsWhenUsingWrongThread", boolean.class);
            warnOnly.setAccessible(true);
            warnOnly.invoke(simpleExoPlayer, false);
        } catch (ReflectiveOperationException e) {
            this.logDebug("Player thread check stays on: " + e);
        }
        // A volume stored through setVolume before the player existed wins over the settings
        // volume, where -1 means no value; for example 40 becomes 0.4f.
        if (this.hasPendingVolume) {
            this.logDebug("Setting audio volume (1) to: " + this.pendingVolume);
            this.player.setVolume((float) this.pendingVolume / 100.0f);
        } else if (this.settings.volume > -1) {
            this.logDebug("Setting audio volume (2) to: " + this.settings.volume);
            simpleExoPlayer.setVolume((float) this.settings.volume / 100.0f);
        }
        Reference surfaceRef = this.settings.exoSurfaceRef;
        // The surface from the weak reference is attached first; when a surface view exists, the
        // two calls below replace it with that view's surface.
        simpleExoPlayer.setVideoSurface(surfaceRef != null ? (Surface) surfaceRef.get() : null);
        if (this.settings.getSurfaceView() != null) {
            // The placeholder and fallback views are hidden so the surface view and the subtitle
            // view above it are the ones shown.
            if (this.settings.getPlaceholderView() != null) {
                this.settings.getPlaceholderView().setVisibility(View.GONE);
            }
            this.settings.getSurfaceView().setVisibility(View.VISIBLE);
            if (this.settings.getFallbackView() != null) {
                this.settings.getFallbackView().setVisibility(View.GONE);
            }
            this.settings.getSubtitleView().setVisibility(View.VISIBLE);
            simpleExoPlayer.setVideoSurfaceView(this.settings.getSurfaceView());
            simpleExoPlayer.setVideoSurfaceHolder(this.settings.getSurfaceView().getHolder());
        }
        simpleExoPlayer.addListener(this);
        // The verbose EventLogger is only added when logging is enabled, while
        // PlaybackEventListener is always attached.
        if (playerLogger != null ? playerLogger.isEnabled() : false) {
            simpleExoPlayer.addAnalyticsListener(new EventLogger());
        }
        simpleExoPlayer.addAnalyticsListener(new PlaybackEventListener(this));
        this.logDebug("Mediaplayer: initMediaPlayer finished");
    }

    @Override
    public final boolean isSavePositionEnabled() {
        return this.isLive;
    }

    @Override
    public final boolean isBuffering() {
        return this.playbackState == Player.STATE_BUFFERING;
    }

    @Override
    public final boolean isMediaReady() {
        if (this.settings.getClass() != null) {
            return this.playbackStarted;
        }
        return false;
    }

    @Override
    public final void activatePiP() {
        this.settings.getSurfaceView().setVisibility(View.VISIBLE);
        this.settings.getSurfaceView().setZOrderMediaOverlay(true);
        this.settings.getSurfaceView().getHolder().setFormat(-3);
    }

    @Override
    public final boolean isReplacing() {
        return !this.playbackStarted;
    }

    @Override
    public final void startStream() {
        this.logDebug("Mediaplayer: create and start stream: " + this.resolveUrl());
        this.playbackStarted = false;
        this.setSubtitlesEnabled(false);
        this.loading = true;
        this.notifyEvent(PlayerEvent.PREPARING);
        new Date().getTime();
        this.player.setPlayWhenReady(true);
        this.playWhenReady = true;
        MediaSource mediaSource = this.createMediaSource2();
        if (mediaSource != null) {
            this.player.setMediaItem(mediaSource.getMediaItem());
            this.player.prepare(mediaSource);
            this.logDebug("Mediaplayer: create and start stream finished");
        }
    }

    @Override
    public final boolean hasTeletext() {
        return false;
    }

    @Override
    public final boolean isLoading() {
        return this.loading;
    }

    @Override
    public final void updateAspectRatio() {
        this.logDebug("ASPECT: resizeSurfaceFrame Exo");
        // While the placeholder covers the video, resizing is skipped. setSurfaceVisible(true)
        // clears the flag first.
        if (!this.surfaceHidden) {
            super.updateAspectRatio();
        }
    }

    @Override
    public final void releaseMedia(boolean bl) {
        if (this.player != null && bl) {
            this.logDebug("Mediaplayer: releaseMedia");
            this.player.release();
            this.logDebug("Mediaplayer: releaseMedia finished");
        } else {
            this.logDebug("Mediaplayer: releaseMedia skipped");
        }
        SimpleCache simpleCache = shared_cache;
        if (simpleCache != null) {
            simpleCache.release();
            shared_cache = null;
        }
    }

    @Override
    public final boolean setTeletextEnabled(boolean bl) {
        return false;
    }

    @Override
    public final float getFrameRate() {
        // Returns the format's frame rate, which is -1 when the stream does not declare one, and 0
        // when there is no player or format.
        if (this.player != null && this.player.getVideoFormat() != null) {
            return this.player.getVideoFormat().frameRate;
        }
        return 0.0f;
    }

    @Override
    public final void releasePlayer() {
        this.logDebug("ExoMediaplayer: removeReferences()");
        this.player = null;
    }

    @Override
    public final Size getSurfaceSize() {
        return null;
    }

    @Override
    public final float getVolumeLevel() {
        return (int)(100.0f * this.player.getVolume());
    }

    @Override
    public final void onCues(CueGroup cueGroup) {
        SubtitleView subtitleView = this.settings.getSubtitleView();
        if (subtitleView != null) {
            subtitleView.setCues(cueGroup.cues);
        }
    }

    public final MediaSource createMediaSource2() {
        String string = this.resolveUrl();
        if (string == null || !string.startsWith("rtsp:")) {
            if (string != null && string.startsWith("file:")) {
                this.logInfo("Using file mediasource");
                // With three slashes after the scheme, stripping leaves the path with its leading
                // slash; a "file:" URL without "//" passes through unchanged.
                String string2 = string.replace("file://", "");
                return new ProgressiveMediaSource.Factory(new FileDataSource.Factory()).createMediaSource(MediaItem.fromUri(Uri.parse(string2)));
            }
            if (string != null && string.toLowerCase().contains(".m3u")) {
                this.logInfo("Using M3U mediasource");
                HlsMediaSource.Factory factory = new HlsMediaSource.Factory(new HlsDataSourceFactory(this));
                this.settings.getClass();
                this.settings.getClass();
                return factory.createMediaSource(MediaItem.fromUri(Uri.parse(string)));
            }
            if (string != null) {
                String string3 = string;
                Uri uri = Uri.parse(string3);
                this.logInfo("Using HTTP mediasource");
                HttpDataSourceFactory httpDataSourceFactory = new HttpDataSourceFactory(this, uri);
                MediaItem mediaItem = MediaItem.fromUri(uri);
                new DefaultExtractorsFactory().setTsExtractorFlags(8);
                return new ProgressiveMediaSource.Factory(httpDataSourceFactory).setLoadErrorHandlingPolicy(new RetryLoadErrorPolicy(this)).createMediaSource(mediaItem);
            }
        } else {
            this.logInfo("Using RTSP mediasource");
            return new RtspMediaSource.Factory().setForceUseRtpTcp(true).createMediaSource(MediaItem.fromUri(string));
        }
        return null;
    }

    @Override
    public final void pause() {
        this.player.setPlayWhenReady(false);
        this.playWhenReady = false;
        this.notifyEvent(PlayerEvent.PAUSED);
    }

    @Override
    public final double getAspectRatio() {
        double d;
        double d2;
        if (this.videoAspectRatio != -1.0f) {
            this.logDebug("ASPECT: Video Aspect Ratio: " + this.videoAspectRatio);
            return this.videoAspectRatio;
        }
        d2 = this.getVideoWidth();
        d = this.getVideoHeight();
        Double.isNaN(d2);
        Double.isNaN(d);
        d = d2 / d;
        if (((double)this.getVideoWidth() == 720.0 || (double)this.getVideoWidth() == 704.0) && (double)this.getVideoHeight() == 576.0) {
            d = 1.3333333333333333;
        }
        if (this.getVideoWidth() != 0 && this.getVideoHeight() != 0) {
            this.logDebug("ASPECT: " + this.getVideoWidth() + "/" + this.getVideoHeight());
            this.logDebug("ASPECT: Aspect Ratio: " + d);
            return d;
        }
        d2 = 0.0;
        this.logDebug("ASPECT: Aspect Ratio Fallback: 0.0");
        return d2;
    }

    @Override
    public final void fitToScreen(int n, int n2, double d, double d2) {
        this.logDebug("ASPECT: Surface Zoom Scale H: " + d + " V: " + d2);
        View view = this.getSurfaceView();
        if (view != null) {
            if (view instanceof ScaledVideoView) {
                ScaledVideoView scaledVideoView = (ScaledVideoView)view;
                scaledVideoView.scale = Math.max(d, d2);
                scaledVideoView.horizontalScale = d;
                scaledVideoView.verticalScale = d2;
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(n, n2);
            layoutParams.addRule(13, -1);
            layoutParams.width = n;
            layoutParams.height = n2;
            view.setLayoutParams(layoutParams);
            if (this.getVideoView() != null) {
                // The subtitle view is stretched to MATCH_PARENT in both directions, so subtitles
                // cover the whole area whatever size the video view has.
                RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(-1, -1);
                subtitleParams.addRule(13, -1);
                this.getVideoView().setLayoutParams(subtitleParams);
            }
            this.notifyEvent(PlayerEvent.SURFACE_SIZE_CHANGED);
        }
    }

    @Override
    public final int getNetworkCaching() {
        return this.settings.bufferMs;
    }

    @Override
    public final Integer getCurrentAudioTrack() {
        return this.getActiveTrackIndex(1);
    }

    @Override
    public final void seekToSeconds(int n) {
        this.logDebug("POS: Seek to " + n);
        this.player.seekTo((long) n * 1000L);
        this.notifyEvent(PlayerEvent.MOVIEPOSITION_SET);
    }

    @Override
    public final String getAudioTrackName() {
        Iterator iterator = this.getAudioTracks().iterator();
        while (iterator.hasNext()) {
            PageLabel pageLabel = (PageLabel)iterator.next();
            if (pageLabel.code != this.getAudioTrackId()) continue;
            return pageLabel.label;
        }
        return "";
    }

    @Override
    public final void resizeSurface(int n, int n2) {
        View view = this.getSurfaceView();
        if (view != null && view instanceof ScaledVideoView) {
            ((ScaledVideoView)view).setScaleFactor(1.0);
        }
        this.notifyEvent(PlayerEvent.SURFACE_SIZE_CHANGED);
    }

    @Override
    public final int getCurrentSeconds() {
        return (int) (this.player.getCurrentPosition() / 1000L);
    }

    @Override
    public final float getRate() {
        return 1.0f;
    }

    @Override
    public final void onMetadata(Metadata metadata) {
    }

    @Override
    public final void setRate(float f) {
    }

    @Override
    public final boolean setSubtitleTrack(int n) {
        boolean bl = this.setTrackByType(n, 3);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Subtitles: Exo: Setting subtitle track ");
        stringBuilder.append(n);
        stringBuilder.append(": ");
        stringBuilder.append(bl);
        this.logInfo(stringBuilder.toString());
        if (this.settings.getSubtitleView() != null) {
            if (n != -1) {
                this.setSubtitlesEnabled(true);
            } else {
                this.setSubtitlesEnabled(false);
            }
        }
        return bl;
    }

    @Override
    public final void setAudioAttributes(AudioAttributes audioAttributes, boolean bl) {
    }

    @Override
    public final boolean setAudioTrack(int n) {
        boolean bl = this.setTrackByType(n, 1);
        this.logInfo("Setting audio track " + n + ": " + bl);
        return bl;
    }

    @Override
    public final void setVolume(int n) {
        this.hasPendingVolume = true;
        this.pendingVolume = n;
        if (this.player != null) {
            this.logDebug("Setting audio volume (3) to: " + n);
            this.player.setVolume((float)n / 100.0f);
        }
    }

    @Override
    public final void showVideoSurface() {
        if (this.settings != null && this.settings.getSurfaceView() != null) {
            this.settings.getSurfaceView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void seekToPosition(long l, float f) {
        this.logDebug("POS: setMovieposition: " + f);
        if ((double)f != 0.0) {
            float f2 = f;
            f2 *= (this.getDuration() > 0L ? (float)this.getDuration() : (float) l);
            this.logDebug("POS: setMovieposition: Seconds: " + f2);
            this.seekToSeconds((int)f2);
        } else {
            this.seekToSeconds(0);
        }
        this.notifyEvent(PlayerEvent.MOVIEPOSITION_SET);
    }

    @Override
    public final void play() {
        this.player.setPlayWhenReady(true);
        this.playWhenReady = true;
        this.notifyEvent(PlayerEvent.PLAYING_AFTER_PAUSE);
    }

    @Override
    public final int getAudioTrackId() {
        return this.getActiveTrackIndex(1);
    }

    @Override
    public final float getPosition() {
        if (this.player != null && this.getDuration() != 0L) {
            return (float) this.player.getCurrentPosition() * 1.0f / (float) (this.getDuration() * 1000L);
        }
        return 0.0f;
    }

    @Override
    public final long getDuration() {
        if (this.player.getDuration() < 0L) {
            return 0L;
        }
        return this.player.getDuration() / 1000L;
    }

    @Override
    public final void setSurfaceVisible(boolean bl) {
        if (this.settings.getSurfaceView() != null) {
            if (bl) {
                this.settings.getPlaceholderView().setVisibility(View.GONE);
                this.settings.getSurfaceView().setVisibility(View.VISIBLE);
                this.settings.getSurfaceView().setZOrderMediaOverlay(true);
                this.settings.getSurfaceView().getHolder().setFormat(-3);
                this.surfaceHidden = false;
                this.updateAspectRatio();
            } else {
                this.surfaceHidden = true;
                this.settings.getPlaceholderView().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final String getVideoCodec() {
        if (this.player != null) {
            Format format = this.player.getVideoFormat();
            if (format != null) {
                String string = format.sampleMimeType;
                if (string != null && string.contains("/")) {
                    return string.substring(1 + string.indexOf("/")).replace("avc", "H.264").replace("mpeg2", "MPEG-2").replace("hevc", "H.265").toUpperCase();
                }
            }
        }
        return "";
    }

    @Override
    public final void skipPosition(int n, boolean bl, long l) {
        this.logDebug("POS: Skip seconds " + n);
        long l1 = (long) n * 1000L + this.player.getCurrentPosition();
        long l2 = l1 < 0L ? 0L : l1;
        this.player.seekTo(l2);
        this.logDebug("POS: Current:  " + this.player.getCurrentPosition());
        this.notifyEvent(PlayerEvent.MOVIEPOSITION_SET);
    }

    @Override
    public final void stopMedia(boolean bl) {
        this.logDebug("Mediaplayer: stopMedia PiP: " + this.isPip + " Base player: " + this.player);
        if (this.player != null) {
            this.logDebug("Mediaplayer: stopMedia");
            if (this.isMediaReady()) {
                this.savePosition();
            }
            this.player.stop();
            this.player.clearMediaItems();
            this.logDebug("Mediaplayer: stopMedia finished");
            this.notifyEvent(PlayerEvent.STOPPED);
        }
    }

    @Override
    public final boolean isPlaying() {
        if (this.playbackState != Player.STATE_ENDED && this.playbackState != Player.STATE_BUFFERING && this.playbackState != Player.STATE_IDLE && this.playWhenReady) {
            return true;
        }
        return false;
    }

    @Override
    public final int getSubtitleTrack() {
        return this.subtitlesEnabled ? this.getActiveTrackIndex(3) : -1;
    }

    @Override
    public final Integer getSubtitleTrackId() {
        return this.getSubtitleTrack();
    }

    @Override
    public final ArrayList getAudioTracks() {
        ArrayList arrayList = this.getTrackList(1);
        if (arrayList.size() > 0) {
            arrayList.add(0, new PageLabel(-1, this.contextRef.get().getString(R.string.disable_audio)));
            return arrayList;
        }
        arrayList.add(0, new PageLabel(-1, this.contextRef.get().getString(R.string.disable_audio)));
        arrayList.add(1, new PageLabel(0, this.contextRef.get().getString(R.string.audio_track) + " 1"));
        return arrayList;
    }

    @Override
    public final String getStateInfo() {
        return "EXO: " + this.player.getPlaybackState();
    }

    @Override
    public final void updateSurfaceZoom() {
        double d = this.getSurfaceWidth();
        Double.isNaN(d);
        double d2 = this.getVideoWidth();
        Double.isNaN(d2);
        d *= 1.0;
        d /= d2;
        double d3 = this.getSurfaceHeight();
        Double.isNaN(d3);
        double d4 = this.getVideoHeight();
        Double.isNaN(d4);
        d2 = d3 * 1.0 / d4;
        this.fitToScreen(this.getVideoWidth(), this.getVideoHeight(), d, d2);
    }

    @Override
    public final void onPlayerError(PlaybackException playbackException) {
        super.onPlayerError(playbackException);
        String string = "";
        int n = playbackException.errorCode;
        if (n != 0) {
            if (n != 1) {
                if (n == 2) {
                    string = "Unexpected: " + playbackException.getMessage();
                }
            } else {
                string = "Renderer: " + playbackException.getMessage();
            }
        } else {
            string = "Source: " + playbackException.getMessage();
        }
        this.logError("Mediaplayer: onPlayerError: " + playbackException + " " + string);
        this.lastError = playbackException + string;
        this.notifyEvent(PlayerEvent.ERROR);
    }

    @Override
    public final void onPlayerStateChanged(boolean bl, int n) {
        this.logDebug("Mediaplayer: onPlayerStateChanged: " + n);
        this.playbackState = n;
        if (n == Player.STATE_BUFFERING) {
            this.notifyEvent(PlayerEvent.BUFFERING);
        } else if (n == Player.STATE_ENDED) {
            this.notifyEvent(PlayerEvent.END_REACHED);
            this.notifyEvent(PlayerEvent.STOPPED);
        } else if (n == Player.STATE_READY) {
            if (this.isPlaying()) {
                if (!this.playbackStarted) {
                    this.playbackStarted = true;
                    this.loading = false;
                    this.notifyEvent(PlayerEvent.PLAYING);
                }
                // A volume from setVolume is reapplied on every ready callback with playback
                // running, while the settings volume is applied once per stream, guarded by
                // volumeApplied.
                if (this.hasPendingVolume) {
                    this.volumeApplied = true;
                    this.player.setVolume((float) this.pendingVolume / 100.0f);
                    this.logDebug("Setting audio volume (4) to: " + this.pendingVolume);
                } else if (this.settings.volume > -1 && this.player != null && !this.volumeApplied) {
                    this.volumeApplied = true;
                    this.player.setVolume((float) this.settings.volume / 100.0f);
                    this.logDebug("Setting audio volume (5) to: " + this.settings.volume);
                }
            } else {
                this.notifyEvent(PlayerEvent.PAUSED);
            }
        }
    }

    @Override
    public final void onSurfaceSizeChanged(int n, int n2) {
        this.logDebug("onSurfaceSizeChanged: " + n + "/" + n2);
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
        super.onVideoSizeChanged(videoSize);
        int n = videoSize.width;
        int n2 = videoSize.height;
        float f = videoSize.pixelWidthHeightRatio;
        this.logDebug("Mediaplayer: Trace: onVideoSizeChanged " + n + "/" + n2 + "/" + f);
        float f2 = n2 != 0 && n != 0 ? (float) n * f / (float) n2 : 1.0f;
        float f3 = f2;
        if (n == 544 || (double)n == 720.0) {
            f3 = n2 != 576 ? f2 : (f < 1.1f ? 1.3333334f : 1.7777778f);
        }
        this.videoAspectRatio = f3;
        this.notifyEvent(PlayerEvent.SIZE_CHANGED);
        this.logInfo("ASPECT: " + this.getSurfaceWidth() + "/" + this.getSurfaceHeight() + "/" + n + "/" + n2 + "/" + videoSize.pixelWidthHeightRatio + "/" + this.videoAspectRatio);
    }

    @Override
    public final ArrayList getSubtitleTracks() {
        ArrayList arrayList = this.getTrackList(3);
        for (int i2 = -1 + arrayList.size(); i2 >= 0; --i2) {
            if (!((PageLabel)arrayList.get(i2)).label.toLowerCase().contains("teletext")) continue;
            arrayList.remove(i2);
        }
        if (arrayList.size() > 0) {
            arrayList.add(0, new PageLabel(-1, this.contextRef.get().getString(R.string.disable_subtitles)));
            return arrayList;
        }
        arrayList.add(0, new PageLabel(-1, this.contextRef.get().getString(R.string.no_subtitles_short)));
        return arrayList;
    }

    @Override
    public final void onCues(List list) {
        SubtitleView subtitleView = this.settings.getSubtitleView();
        if (subtitleView != null) {
            subtitleView.setCues(list);
        }
    }

    @Override
    public final long getAudioDelay() {
        return 0L;
    }

    @Override
    public final void replaceMedia() {
        this.playbackStarted = false;
        this.loading = true;
        this.volumeApplied = false;
        this.setSubtitlesEnabled(false);
        this.videoAspectRatio = -1.0f;
        this.player.stop();
        if (shared_cache != null) {
            shared_cache.release();
            shared_cache = null;
        }
        this.notifyEvent(PlayerEvent.PREPARING);
        new Date().getTime();
        this.player.setPlayWhenReady(true);
        this.playWhenReady = true;
        MediaSource mediaSource = this.createMediaSource2();
        if (mediaSource != null) {
            this.player.prepare(mediaSource);
        }
    }

    @Override
    public final String getName() {
        return "ExoPlayer (Media3)";
    }
}
