/*
 * Adapts libVLC to the app's playback-engine interface. createPlayer builds one LibVLC instance
 * from PlayerSettings and a MediaPlayer on it, startStream wires audio output, surfaces and a
 * Media for the current URL, and replaceMedia swaps media on the same player. libVLC reports video
 * geometry back through onNewVideoLayout, which stores size and sample aspect in fields that
 * getAspectRatio, resizeSurface, fitToScreen and updateSurfaceZoom read to size the SurfaceView or
 * to set libVLC's scale and ratio. Local recordings split into numbered files are treated as one
 * timeline: computeMultipartDuration estimates the total length from file sizes, and setPosition,
 * skipPosition and getPositionFraction map between that timeline and the current part, switching
 * parts through switchMultipartFile. Track, codec and resolution getters turn libVLC descriptions
 * into labelled lists for the UI, and state changes are reported with notifyEvent.
 */
package vlc;

import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.support.v4.media.g_2;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.util.Size;

import app.dialog.ActivityCallbacks;
import app.dialog.BasePlayerActivity;
import app.dialog.CastManager;
import app.dialog.PageLabel;
import app.dialog.AbstractPlaybackEngine;
import app.dialog.PlayerEvent;
import app.dialog.PlayerLogger;
import app.dialog.PlayerSettings;

import com.google.android.gms.cast.framework.CastContext;

import de.zenrotec.dreamplayer.vlc.ui.ScaledVideoView;

import util.ListUtils;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.HWDecoderUtil;
import org.videolan.libvlc.util.VLCUtil;

/**
 * Implements the IVLCVout callbacks so libVLC can report surface creation, destruction and the
 * decoded video layout to this object; startStream registers it with addCallback and attachViews,
 * and stopMedia removes it again.
 */
public final class VlcPlayer extends AbstractPlaybackEngine implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener, ActivityCallbacks {
    /**
     * Set while setSurfaceVisible(false) has collapsed the surface to 0x0; updateAspectRatio skips
     * its work while this is true, so the collapsed size is not overwritten.
     */
    public boolean surfaceHidden;
    /**
     * Sample aspect ratio numerator and denominator from the last nonzero onNewVideoLayout; 0
     * means unknown, and getAspectRatio then falls back to 16:9. replaceMedia resets both.
     */
    public int sarNum = 0;
    public int sarDen = 0;
    /**
     * Decoded size as stored by onNewVideoLayout after its workarounds; 0 until the first layout
     * arrives, in which case getVideoWidth and getVideoHeight ask the current track instead.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;
    /**
     * First stored size for the current media, kept for getResolution even when later layouts
     * change videoWidth and videoHeight; cleared by replaceMedia.
     */
    public int originalWidth = 0;
    public int originalHeight = 0;

    // Fallback length used when the player does not report one
    public long mediaLength = 0;
    /**
     * Length in milliseconds of the part that was loaded when computeMultipartDuration ran, used
     * as the length of every part when mapping timeline positions to a part index.
     */
    public long firstFileLength;
    /**
     * Sum of the byte sizes of the file at mediaUrl and of every consecutively numbered part found
     * after it.
     */
    public long combinedFileSize;
    /**
     * Set by switchMultipartFile; while true, stopMedia does not send STOPPED.
     */
    public boolean fileSwitching;
    /**
     * True when the last onNewVideoLayout gave a nonzero width and height. fitToScreen then
     * resizes the SurfaceView itself; when false it hands scaling to libVLC through setScale.
     */
    public boolean mediaCodecNative = false;
    public boolean multipartReady;
    /**
     * One-based number of the part being played; buildIndexedUrl(multipartIndex + 1) names the
     * next part.
     */
    public int multipartIndex = 1;
    public boolean mediaLoaded;
    public boolean teletextOn;
    public MediaPlayer mediaPlayer;
    public boolean stopped;
    /**
     * Set by replaceMedia while a new Media is loaded; isPlaying reports false and isReplacing
     * true while it stays set.
     */
    public boolean replacingMedia = false;
    public boolean videoStarted = false;
    public boolean firstStart = true;
    public int volumeLevel;
    public boolean volumeSet;
    /**
     * Target fractions of the last position-based skip forward or back, with -1 meaning none;
     * skipPosition builds on them when presses come in quick succession, and setPosition clears
     * both.
     */
    public float pendingSeekForward = -1.0f;
    public float pendingSeekBack = -1.0f;
    /**
     * Stamp taken at the end of skipPosition; a new skip within 2000 of it may build on the
     * pending targets.
     */
    public long lastSeekTime = -1;
    /**
     * Estimated total length in milliseconds of all parts, or -1 until computeMultipartDuration
     * gets a nonzero result; acts as that method's cache.
     */
    public long multipartDuration = -1;
    /**
     * Fraction within a part to seek to once a part switch completes, -1 when none. setPosition
     * sets it before switching and clears it when no switch is needed; skipPosition sets 0.9 when
     * stepping back into the previous part.
     */
    public float multipartPosition = -1.0f;
    /**
     * Timeline fraction kept when setPosition was asked to seek before the first part's length was
     * known.
     */
    public float pendingPosition = -1.0f;
    public final MediaEventHandler mediaEventListener = new MediaEventHandler();
    public final PlayerEventHandler playerEventListener = new PlayerEventHandler(this);
    public LibVLC libVlc;
    /**
     * Key built from width, effective height and SAR of the last layout that triggered
     * updateAspectRatio; null makes the next layout resize. Cleared by startStream and
     * replaceMedia.
     */
    public String lastVideoLayout;

    public VlcPlayer(BasePlayerActivity basePlayerActivity) {
        super(basePlayerActivity);
    }

    @Override
    public final String getName() {
        return "VLC";
    }

    @Override
    public final String getStateInfo() {
        // Appends libVLC's raw state number, or nothing when no player exists.
        return "VLC: " + (this.mediaPlayer != null ? Integer.valueOf(this.mediaPlayer.getPlayerState()) : "");
    }

    @Override
    public final void logDebug(String str) {
        String str2 = getLogPrefix() + " " + str;
        if (this.logger != null && this.logger.isEnabled()) {
            this.logger.log(str2);
        }
    }

    @Override
    public final float getFrameRate() {
        // Frame rate is numerator over denominator of the current video track, 0 when there is no
        // player or no video track.
        float f = 0.0f;
        IMedia.VideoTrack videoTrack = this.mediaPlayer != null ? this.mediaPlayer.getCurrentVideoTrack() : null;
        if (videoTrack != null) {
            f = ((float) videoTrack.frameRateNum) / ((float) videoTrack.frameRateDen);
        }
        return f;
    }

    @Override
    public final Integer getCurrentAudioTrack() {
        return Integer.valueOf(this.mediaPlayer != null ? this.mediaPlayer.getAudioTrack() : -1);
    }

    @Override
    public final int getAudioTrackId() {
        if (this.mediaPlayer != null) {
            return this.mediaPlayer.getAudioTrack();
        }
        return -1;
    }

    @Override
    public final ArrayList getAudioTracks() {
        // Builds audio labels by pairing libVLC's track descriptions with the media's audio
        // elementary tracks from getTracksOfType(0).
        ArrayList tracksOfType = getTracksOfType(0);
        ArrayList arrayList = new ArrayList();
        if (this.mediaPlayer != null && this.mediaPlayer.getAudioTracks() != null) {
            int i = 0;
            for (MediaPlayer.TrackDescription trackDescription : this.mediaPlayer.getAudioTracks()) {
                String name = localizeAudioLabel(trackDescription.name, this.streamId);
                // Description i is paired with audio track i-1, so description 0 never gets a
                // codec check. With descriptions [A, B, C] and tracks [t0, t1], B is checked
                // against t0 and C against t1; a codec containing AC3 appends " (AC3)" to the
                // label.
                if (tracksOfType.size() > i - 1 && i > 0) {
                    IMedia.AudioTrack audioTrack = (IMedia.AudioTrack) tracksOfType.get(i - 1);
                    if (!(audioTrack == null || audioTrack.codec == null || !audioTrack.codec.toUpperCase().contains("AC3"))) {
                        name = g_2.k(name, " (AC3)");
                    }
                }
                arrayList.add(new PageLabel(trackDescription.id, name));
                i++;
            }
        }
        // When libVLC lists no descriptions, two placeholder entries are returned, id -1 to
        // disable audio and id 0 as audio track 1, so the UI never gets an empty list.
        if (arrayList.size() == 0) {
            arrayList.add(0, new PageLabel(-1, ((Context) this.contextRef.get()).getString(de.zenrotec.dvbc.tv.player.R.string.disable_audio)));
            arrayList.add(1, new PageLabel(0, ((Context) this.contextRef.get()).getString(de.zenrotec.dvbc.tv.player.R.string.audio_track) + " 1"));
        }
        return arrayList;
    }

    @Override
    public final String getAudioTrackName() {
        // Matches the current libVLC audio id against the labels from getAudioTracks and returns
        // null when none has it. With no player the id is -1, which matches the placeholder
        // disable-audio entry.
        int audioTrackId = getAudioTrackId();
        Iterator it = getAudioTracks().iterator();
        while (true) {
            if (!it.hasNext()) {
                return null;
            }
            PageLabel pageLabel = (PageLabel) it.next();
            if (pageLabel != null && pageLabel.code == audioTrackId) {
                return pageLabel.label;
            }
        }
    }

    @Override
    public final ArrayList getSubtitleTracks() {
        // Orders subtitle entries so teletext and Disable descriptions come first, then all
        // others, each with a localized label.
        ArrayList arrayList = new ArrayList();
        if (this.mediaPlayer != null && this.mediaPlayer.getSpuTracks() != null) {
            for (MediaPlayer.TrackDescription trackDescription : this.mediaPlayer.getSpuTracks()) {
                if (trackDescription.name.contains("Teletext") || trackDescription.name.contains("Disable")) {
                    arrayList.add(new PageLabel(trackDescription.id, localizeSubtitleLabel(trackDescription.name)));
                }
            }
            for (MediaPlayer.TrackDescription trackDescription2 : this.mediaPlayer.getSpuTracks()) {
                if (!trackDescription2.name.contains("Teletext") && !trackDescription2.name.contains("Disable")) {
                    arrayList.add(new PageLabel(trackDescription2.id, localizeSubtitleLabel(trackDescription2.name)));
                }
            }
        }
        // With exoDvbSubtitles set, each DVB subtitle is listed a second time with DVB replaced by
        // EXO and a synthetic id of -100000, -100001 and so on, counted in the order the DVB
        // entries appear. setSubtitleTrack logs an error when it receives one of these ids.
        if (this.mediaPlayer != null && this.mediaPlayer.getSpuTracks() != null && this.settings.exoDvbSubtitles) {
            int i = 0;
            for (MediaPlayer.TrackDescription trackDescription3 : this.mediaPlayer.getSpuTracks()) {
                if (localizeSubtitleLabel(trackDescription3.name).contains("DVB")) {
                    arrayList.add(new PageLabel((-100000) - i, localizeSubtitleLabel(trackDescription3.name).replace("DVB", "EXO")));
                    i++;
                }
            }
        }
        // Guarantees at least one entry: a no-subtitles label with id -1.
        if (arrayList.size() == 0) {
            arrayList.add(0, new PageLabel(-1, ((Context) this.contextRef.get()).getString(de.zenrotec.dvbc.tv.player.R.string.no_subtitles_short)));
        }
        return arrayList;
    }

    @Override
    public final int getSubtitleTrack() {
        return this.mediaPlayer != null ? this.mediaPlayer.getSpuTrack() : -1;
    }

    @Override
    public final Integer getSubtitleTrackId() {
        return Integer.valueOf(this.mediaPlayer != null ? this.mediaPlayer.getSpuTrack() : -1);
    }

    public final int getTeletextTrackId() {
        // Id of the first SPU description whose name contains Teletext, or -1; hasTeletext and
        // setTeletextEnabled rely on this.
        if (this.mediaPlayer != null && this.mediaPlayer.getSpuTracks() != null) {
            for (MediaPlayer.TrackDescription trackDescription : this.mediaPlayer.getSpuTracks()) {
                if (trackDescription.name.contains("Teletext")) {
                    return trackDescription.id;
                }
            }
        }
        return -1;
    }

    @Override
    public final boolean hasTeletext() {
        return getTeletextTrackId() != -1;
    }

    @Override
    public final int getVolume() {
        // 0 without a player, so callers need no null check.
        if (this.mediaPlayer == null) {
            return 0;
        }
        return this.mediaPlayer.getVolume();
    }

    @Override
    public final float getVolumeLevel() {
        return getVolume();
    }

    @Override
    public final void setVolume(int i) {
        // The level is recorded and volumeSet raised even when no player exists yet; only an
        // existing player receives the value right away.
        this.volumeSet = true;
        this.volumeLevel = i;
        if (this.mediaPlayer != null) {
            logDebug("Setting audio volume (1) to: " + i);
            this.mediaPlayer.setVolume(i);
        }
    }

    @Override
    public final void fitToScreen(int i, int i2, double d, double d2) {
        // The arguments are the video size followed by the horizontal and vertical scale factors,
        // as passed by updateSurfaceZoom. Nothing happens without both a surface view and a
        // player.
        View videoView = getSurfaceView();
        if (videoView != null && this.mediaPlayer != null) {
            logDebug("ASPECT: Surface Fit Screen");
            // Native path: the SurfaceView is laid out at the video size and centred in its
            // RelativeLayout parent (rule 13 is CENTER_IN_PARENT, -1 is TRUE), and a
            // ScaledVideoView receives both factors with maxScale set to the larger one.
            if (this.mediaCodecNative) {
                logDebug("ASPECT: MediaCodecNative setWindowSize new: ScaleFactor" + d2 + "/" + d2 + " " + i + "/" + i2 + " - " + getVideoWidth() + "/" + getVideoHeight() + " - " + getSurfaceWidth() + "/" + getSurfaceHeight());
                if (videoView instanceof ScaledVideoView) {
                    ScaledVideoView scaledVideoView = (ScaledVideoView) videoView;
                    scaledVideoView.maxScale = Math.max(d, d2);
                    scaledVideoView.horizontalScale = d;
                    scaledVideoView.verticalScale = d2;
                }
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(i, i2);
                layoutParams.addRule(13, -1);
                layoutParams.width = i;
                layoutParams.height = i2;
                videoView.setLayoutParams(layoutParams);
            } else {
                // libVLC path: the view's own scale is reset to 1, libVLC is told the surface
                // size, and the picture is scaled inside libVLC.
                if (videoView instanceof ScaledVideoView) {
                    ((ScaledVideoView) getSurfaceView()).setScaleFactor(1.0d);
                }
                int width = getSurfaceWidth();
                int height = getSurfaceHeight();
                logDebug(g_2.q("ASPECT: setWindowSize new: ", width, "/", height, " - ").append(width).append("/").append(height).append(" - ")
                        .append(getSurfaceWidth()).append("/").append(getSurfaceHeight()).toString());
                this.mediaPlayer.getVLCVout().setWindowSize(width, height);
                logDebug("ASPECT: scaleFactor h: " + d + " / v: " + d2 + " ");
                // For 720x576 video, when isDisplayWider() is true, only the vertical factor is
                // used; otherwise the larger factor. Example: a 1920x1080 surface gives 2.667
                // horizontally and 1.875 vertically, so 720x576 on a wider display scales by
                // 1.875, and other content by the larger value.
                if (isDisplayWider() && getVideoWidth() == 720 && getVideoHeight() == 576) {
                    this.mediaPlayer.setScale((float) d2);
                } else {
                    this.mediaPlayer.setScale((float) Math.max(d, d2));
                }
                // A null aspect ratio makes libVLC use the stream's own ratio together with the
                // scale just set.
                this.mediaPlayer.setAspectRatio((String) null);
            }
            notifyEvent(PlayerEvent.SURFACE_SIZE_CHANGED);
        }
    }

    @Override
    public final Size getSurfaceSize() {
        // No surface size is reported from this engine; callers get null.
        return null;
    }

    @Override
    public final boolean setTeletextEnabled(boolean z) {
        // Enabling selects the first teletext SPU track, or -1 (no subtitle) when there is none.
        // The method returns true whenever a player exists, whether or not a teletext track was
        // found.
        if (this.mediaPlayer != null) {
            if (z) {
                logDebug("Teletext: Teletext enabled");
                this.mediaPlayer.setSpuTrack(getTeletextTrackId());
            } else {
                logDebug("Teletext: Teletext disabled");
                this.mediaPlayer.setSpuTrack(-1);
            }
            this.teletextOn = z;
            return true;
        }
        return false;
    }

    @Override
    public final double getAspectRatio() {
        // Display aspect ratio of the video, defaulting to 16:9 until the video has started and
        // both SAR terms and both dimensions are known.
        double d = 1.7777777777777777d;
        if (this.sarNum != 0 && this.sarDen != 0 && getVideoHeight() != 0 && getVideoWidth() != 0 && this.videoStarted) {
            // Square pixels give width / height directly. Otherwise the width is stretched by the
            // SAR: 720x576 with SAR 64:45 gives 720 * 64 / 45 = 1024, and 1024 / 576 = 1.778.
            // 1920x1080 with a non-square SAR is reported as 16:9 without that calculation.
            if (this.sarDen == this.sarNum) {
                d = ((double) getVideoWidth()) / ((double) getVideoHeight());
            } else {
                if (getVideoWidth() == 1920 && getVideoHeight() == 1080) {
                    return 1.7777777777777777d;
                }
                d = ((((double) getVideoWidth()) * ((double) this.sarNum)) / ((double) this.sarDen)) / ((double) getVideoHeight());
            }
            logDebug("ASPECT: Aspect Ratio: " + d);
        } else {
            logDebug("ASPECT: Using custom aspect ratio");
        }
        return d;
    }

    @Override
    public final long getAudioDelay() {
        if (this.mediaPlayer != null) {
            return this.mediaPlayer.getAudioDelay();
        }
        return 0;
    }

    @Override
    public final void setAudioDelay(long j) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setAudioDelay(j);
        }
    }

    @Override
    public final int getNetworkCaching() {
        return this.settings.networkCaching;
    }

    @Override
    public final float getRate() {
        if (this.mediaPlayer != null) {
            return this.mediaPlayer.getRate();
        }
        return 1.0f;
    }

    @Override
    public final boolean setAudioTrack(int i) {
        // False without a player; otherwise libVLC's own result for the switch.
        boolean z = this.mediaPlayer != null && this.mediaPlayer.setAudioTrack(i);
        logInfo("Setting audio track " + i + ": " + z);
        return z;
    }

    @Override
    public final boolean setSubtitleTrack(int i) {
        // The id is logged but still tried; ids at or below -100000 are the EXO entries made by
        // getSubtitleTracks.
        if (i <= -100000) {
            logError("Subtitles: setSubtitleTrack should not happen for this id " + i);
        }
        try {
            boolean z = this.mediaPlayer != null && this.mediaPlayer.setSpuTrack(i);
            logInfo("Setting subtitle track " + i + ": " + z);
            boolean z2 = false;
            // The label of the chosen id decides the teletext-subtitle event. A label containing
            // 2.0 turns off the teletext flag and sends TELETEXT_SUBTITLES_ENABLED; any other id,
            // or one missing from the list, sends TELETEXT_SUBTITLES_DISABLED.
            Iterator it = getSubtitleTracks().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                PageLabel pageLabel = (PageLabel) it.next();
                if (pageLabel.code == i) {
                    z2 = pageLabel.label.contains("2.0");
                    break;
                }
            }
            if (z2) {
                if (this.teletextOn) {
                    this.teletextOn = false;
                }
                notifyEvent(PlayerEvent.TELETEXT_SUBTITLES_ENABLED);
            } else {
                notifyEvent(PlayerEvent.TELETEXT_SUBTITLES_DISABLED);
            }
            return z;
        } catch (Exception e) {
            logError("ERROR " + e.getMessage());
            return false;
        }
    }

    @Override
    public final View getVideoView() {
        // The subtitles view is what this getter returns; the video surface comes from
        // getSurfaceView, which fitToScreen and resizeSurface work on.
        return this.settings.getSubtitlesView();
    }

    @Override
    public final SurfaceView getSurfaceView() {
        return this.settings.getVideoSurfaceView();
    }

    @Override
    public final void releasePlayer() {
        // The event listener is detached before release so libVLC events no longer reach this
        // object. The field is cleared even when it was already null.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setEventListener(null);
            this.mediaPlayer.release();
        }
        this.mediaPlayer = null;
    }

    @Override
    public final void setSurfaceVisible(boolean z) {
        // Showing clears surfaceHidden and reapplies sizing through updateAspectRatio; hiding sets
        // the surface's existing layout params to 0x0.
        if (this.settings.getVideoSurfaceView() != null) {
            if (z) {
                this.surfaceHidden = false;
                updateAspectRatio();
                return;
            }
            this.surfaceHidden = true;
            this.settings.getVideoSurfaceView().getLayoutParams().width = 0;
            this.settings.getVideoSurfaceView().getLayoutParams().height = 0;
            new RelativeLayout.LayoutParams(0, 0).addRule(13, -1);
        }
    }

    @Override
    public final void activatePiP() {
        // Brings the video surface into the media-overlay layer with an opaque format (-1 is
        // PixelFormat.OPAQUE); failures are logged and ignored.
        try {
            this.settings.getVideoSurfaceView().setVisibility(View.VISIBLE);
            this.settings.getVideoSurfaceView().setZOrderMediaOverlay(true);
            this.settings.getVideoSurfaceView().getHolder().setFormat(-1);
        } catch (Exception e) {
            logError("Error in activatePiP " + e.getMessage());
        }
    }

    @Override
    public final float getPosition() {
        // 0 without a player; otherwise the timeline-aware fraction from getPositionFraction.
        return this.mediaPlayer != null ? getPositionFraction() : 0.0f;
    }

    @Override
    public final String getAudioCodec() {
        // Turns the current audio track's codec into a short name. The position of the current id
        // in getAudioTracks, minus one, indexes the audio elementary tracks, matching the pairing
        // used in getAudioTracks.
        int i = 0;
        ArrayList tracksOfType = getTracksOfType(0);
        int audioTrackId = getCurrentAudioTrack();
        // Index of the current track in the audio track list, or -1
        found:
        {
            if (audioTrackId != -1) {
                for (PageLabel pageLabel : (ArrayList<PageLabel>) getAudioTracks()) {
                    if (pageLabel.code == audioTrackId) {
                        break found;
                    }
                    i++;
                }
            }
            // Reached only when the id is -1 or the loop finds no match, since a match breaks out
            // of the block. The index then becomes -2 after the subtraction and the method returns
            // an empty string.
            i = -1;
        }
        int i2 = i - 1;
        if (i2 <= -1 || tracksOfType.size() <= i2) {
            return "";
        }
        IMedia.Track track = (IMedia.Track) tracksOfType.get(i2);
        IMedia.AudioTrack audioTrack = (IMedia.AudioTrack) track;
        // The checks run in order on the already replaced value, so the first family found wins: a
        // codec containing AC3 becomes AC-3 and no later check matches that.
        String str = track.codec;
        if (str != null && str.toUpperCase().contains("AC3")) {
            str = "AC-3";
        }
        if (str != null && str.toUpperCase().contains("DTS")) {
            str = "DTS";
        }
        if (str != null && str.toUpperCase().contains("AAC")) {
            str = "AAC";
        }
        if (str != null && str.toUpperCase().contains("PCM")) {
            str = "PCM";
        }
        if (str != null && str.toUpperCase().contains("MPEG AUDIO LAYER 1/2")) {
            str = "MPEG-2";
        }
        // Six channels append 5.1, and plain MPEG-2 is reported as STEREO; a six-channel MPEG
        // track stays MPEG-2 5.1 because the equality check then fails.
        if (audioTrack.channels == 6) {
            str = g_2.k(str, " 5.1");
        }
        if ("MPEG-2".equals(str)) {
            return "STEREO";
        }
        return str;
    }

    public final String getLogPrefix() {
        // The prefix is chosen by the first true flag in the order PiP, timeshift, live timeshift,
        // subtitle-only.
        return this.isPip ? "VLC PiP" : this.isTimeshift ? "VLC Timeshift" : this.isLiveTimeshift ? "VLC Recording" : this.isSubtitleOnly ? "VLC Subtitles" : "VLC";
    }

    @Override
    public final String getVideoCodec() {
        // A codec is reported only when the media has exactly one video track. Names with a dash
        // are cut at the first dash, so H264 - extra becomes H264 and then H.264; any H265, H.265
        // or HEVC spelling becomes H.265, and MPEG-1/2 becomes MPEG-2.
        ArrayList tracksOfType = getTracksOfType(1);
        String str = "";
        if (tracksOfType.size() != 1) {
            return str;
        }
        String str2 = ((IMedia.Track) tracksOfType.get(0)).codec;
        if (str2 != null) {
            if (str2.toUpperCase().contains("MPEG-1/2")) {
                return "MPEG-2";
            }
            if (!str2.toUpperCase().contains("H265") && !str2.toUpperCase().contains("H.265") && !str2.toUpperCase().contains("HEVC")) {
                if (str2.contains("-")) {
                    str2 = str2.substring(0, str2.indexOf("-")).trim();
                }
                return str2.replace("H264", "H.264").replace("H265", "H.265");
            }
            return "H.265";
        }
        return str;
    }

    @Override
    public final String getResolution() {
        // Prefers the first size stored for this media; otherwise each dimension comes from the
        // current track, falling back to the stored videoWidth or videoHeight, and an empty string
        // is returned when either is still 0.
        if (this.originalWidth != 0 && this.originalHeight != 0) {
            return this.originalWidth + "x" + this.originalHeight;
        }
        IMedia.VideoTrack currentVideoTrack = this.mediaPlayer != null ? this.mediaPlayer.getCurrentVideoTrack() : null;
        int width = currentVideoTrack != null ? currentVideoTrack.width : 0;
        if (width == 0) {
            width = this.videoWidth;
        }
        int height = currentVideoTrack != null ? currentVideoTrack.height : 0;
        if (height == 0) {
            height = this.videoHeight;
        }
        if (width != 0 && height != 0) {
            return width + "x" + height;
        }
        return "";
    }

    @Override
    public final String getFileSystemInfo() {
        // FAT32 is reported for any local file, without inspecting the filesystem.
        return hasLocalFile() ? "FAT32" : "";
    }

    @Override
    public final String getVersion() {
        return LibVLC.version();
    }

    public final ArrayList getTracksOfType(int i) {
        // Collects the current media's elementary tracks whose type equals the argument; libVLC
        // uses 0 for audio and 1 for video, the two values passed in this class. Empty without a
        // player or media.
        ArrayList arrayList = new ArrayList();
        if (!(this.mediaPlayer == null || this.mediaPlayer.getMedia() == null)) {
            for (int i2 = 0; i2 < this.mediaPlayer.getMedia().getTrackCount(); i2++) {
                IMedia.Track track = this.mediaPlayer.getMedia().getTrack(i2);
                if (track.type == i) {
                    arrayList.add(track);
                }
            }
        }
        return arrayList;
    }

    @Override
    public final int getVideoWidth() {
        // Never returns 0: a width learned from the layout callback wins, then the track width,
        // then 1920. Ratios in updateSurfaceZoom always get a nonzero divisor.
        if (this.videoWidth > 0) {
            return this.videoWidth;
        }
        // A track width of 4096 is reported as 3840, matching the size onNewVideoLayout stores for
        // 4096x2176 frames.
        IMedia.VideoTrack currentVideoTrack = this.mediaPlayer != null ? this.mediaPlayer.getCurrentVideoTrack() : null;
        int width = currentVideoTrack != null ? currentVideoTrack.width : 0;
        if (width == 0) {
            width = 1920;
        } else if (width == 4096) {
            width = 3840;
        }
        return width;
    }

    @Override
    public final int getVideoHeight() {
        // Same order as getVideoWidth: the stored height, then the track height with 2176 mapped
        // to 2160, then 1080 when neither is known.
        if (this.videoHeight > 0) {
            return this.videoHeight;
        }
        IMedia.VideoTrack currentVideoTrack = this.mediaPlayer != null ? this.mediaPlayer.getCurrentVideoTrack() : null;
        int height = currentVideoTrack != null ? currentVideoTrack.height : 0;
        if (height == 0) {
            height = 1080;
        } else if (height == 2176) {
            height = 2160;
        }
        return height;
    }

    public final float getPositionFraction() {
        if (this.mediaPlayer == null) {
            return 0.0f;
        }
        // For local files the fraction covers all parts: earlier parts count as (multipartIndex -
        // 1) copies of firstFileLength, plus progress in the current part. Example: part 2,
        // firstFileLength 3,600,000 ms, current length 3,600,000 and position 0.5 give 5,400,000
        // progressed; against a multipartDuration of 10,800,000 the result is 0.5. The final
        // expression equals progressed / multipartDuration.
        if (hasLocalFile()) {
            float length = (float) ((this.multipartIndex - 1) * this.firstFileLength);
            float length2 = (float) this.mediaPlayer.getLength();
            float progressed = this.mediaPlayer.getPosition() * length2 + length;
            return 100.0f / (this.multipartDuration / progressed) * 0.01f;
        }
        return this.mediaPlayer.getPosition();
    }

    @Override
    public final void logInfo(String str) {
        super.logInfo(getLogPrefix() + " " + str);
    }

    @Override
    public final void logError(String str) {
        super.logError(getLogPrefix() + " " + str);
    }

    @Override
    public final boolean isMediaReady() {
        return this.mediaLoaded;
    }

    @Override
    public final boolean isBuffering() {
        // Counts as buffering until videoStarted is set; startStream and replaceMedia clear it.
        return !this.videoStarted;
    }

    @Override
    public final boolean isReplacing() {
        return this.replacingMedia;
    }

    @Override
    public final boolean isSavePositionEnabled() {
        this.settings.getClass();
        // Position saving follows isLive; stopMedia consults this before saving.
        return this.isLive;
    }

    @Override
    public final boolean isEnded() {
        // No player counts as ended; states 6 and 7 are libVLC's Ended and Error states.
        return this.mediaPlayer == null || this.mediaPlayer.getPlayerState() == 6 || this.mediaPlayer.getPlayerState() == 7;
    }

    @Override
    public final boolean isPlaying() {
        return this.mediaPlayer != null && this.mediaPlayer.isPlaying() && !this.replacingMedia;
    }

    @Override
    public final long getDuration() {
        // Whole-timeline seconds: local files report the multipart estimate, others the player's
        // length with its fallbacks.
        return getLengthSeconds(false);
    }

    @Override
    public final int getCurrentSeconds() {
        // Seconds are the position fraction times the duration, truncated; 0 when the duration is
        // unknown or the product is not positive.
        if (this.mediaPlayer != null && getLengthSeconds(false) > 0) {
            float length = (float) getLengthSeconds(false);
            int i = (int) (getPositionFraction() * length);
            if (i > 0) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public final void play() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.play();
        }
        // The event is sent even when no player exists; pause does the same with PAUSED.
        notifyEvent(PlayerEvent.PLAYING_AFTER_PAUSE);
    }

    @Override
    public final void pause() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.pause();
        }
        notifyEvent(PlayerEvent.PAUSED);
    }

    @Override
    public final void initialize(Context context, PlayerSettings playerSettings, PlayerLogger playerLogger, boolean z, boolean z2, boolean z3, boolean z4) {
        // Stores settings, a weak context reference and role flags, then creates libVLC and the
        // player. The CPU check only logs, and an exception during creation is logged rather than
        // thrown, which can leave libVlc or mediaPlayer null.
        this.settings = playerSettings;
        this.contextRef = new WeakReference<>(context);
        this.logger = playerLogger;
        this.isPip = z;
        this.isTimeshift = z3;
        this.isLiveTimeshift = z4;
        this.isSubtitleOnly = false;
        logDebug("initMediaPlayer VLC");
        try {
            if (!VLCUtil.hasCompatibleCPU(context)) {
                logError("libVLC Incomaptible CPU");
            }
            createPlayer();
            logDebug("libVLC version: " + LibVLC.version());
        } catch (Exception e) {
            logError("libVLC Exception " + e.getMessage());
        }
    }

    public final void restartMedia() {
        // Reloads the current URL on the existing player: pause, set a fresh Media with the same
        // per-media options, play. mediaPlayer and libVlc must already exist. The local Media is
        // released after setMedia, which holds its own reference.
        String url = resolveUrl();
        Media media = new Media(this.libVlc, Uri.parse(url));
        applyMediaOptions(media);
        this.mediaPlayer.pause();
        this.mediaPlayer.setMedia(media);
        this.mediaPlayer.play();
        media.release();
    }

    public final void createPlayer() {
        int i;
        // Options are built and LibVLC created only when libVlc is null; later calls reuse that
        // instance and replace just the MediaPlayer, so changed settings reach libVLC only after
        // libVlc has been cleared, as releaseMedia(true) or replaceMedia do.
        this.mediaCodecNative = false;
        if (this.libVlc == null) {
            Context context = (Context) this.contextRef.get();
            PlayerSettings playerSettings = this.settings;
            int i2 = playerSettings.networkCaching;
            int i3 = playerSettings.skipLoopFilter;
            boolean z = playerSettings.hurryUp;
            boolean z2 = playerSettings.audioTimeStretch;
            int i4 = playerSettings.audioResampler;
            boolean z3 = playerSettings.deinterlace;
            int i5 = playerSettings.videoOutput;
            boolean z4 = playerSettings.verboseLogging;
            boolean z5 = playerSettings.fastMode;
            String str2 = playerSettings.subtitleColor;
            String str3 = playerSettings.subtitleFontSize;
            boolean z6 = playerSettings.subtitleBold;
            boolean z7 = playerSettings.subtitleBackground;
            boolean z8 = playerSettings.debugStats;
            String str4 = playerSettings.deinterlaceMode;
            boolean z9 = playerSettings.chromecastEnabled;
            boolean z10 = playerSettings.chromecastPassthrough;
            int i6 = playerSettings.chromecastQuality;
            boolean z11 = playerSettings.mediacodecM2hw;
            boolean z12 = playerSettings.teletextEnabled;
            boolean z13 = playerSettings.teletextSubtitles;
            HashMap hashMap = DeviceInfo.properties;
            ArrayList arrayList = new ArrayList(50);
            // Fast mode uses gles2 output, cheaper decoding, 8 decoder threads on 4 or more CPUs
            // and soxr resampling, and overrides settings: hurry-up and time stretch on, caching
            // 1000, deinterlacing off, loop-filter skip 4.
            if (z5) {
                int availableProcessors = Runtime.getRuntime().availableProcessors();
                Log.i("VLC-Options", "CPU Count " + availableProcessors);
                arrayList.add("--vout=gles2,none");
                arrayList.add("--avcodec-fast");
                arrayList.add("1");
                if (availableProcessors >= 4) {
                    arrayList.add("--avcodec-threads");
                    arrayList.add("8");
                }
                ListUtils.addAll(arrayList, "--avcodec-skip-idct", "1", "--audio-resampler", "soxr");
                z = true;
                z2 = true;
                i2 = 1000;
                z3 = false;
                i = 4;
            } else {
                // Skip-loop-filter 0 means automatic. Null specs give -1; ARMv6 without ARMv7, or
                // MIPS, gives 4; otherwise 1 when the clock or bogoMIPS is at least 1200 with more
                // than 2 processors, else 3. Example: 4 cores at 1800 give 1, 2 cores at 1800 give
                // 3. A NumberFormatException while reading specs also gives -1.
                if (i3 == 0) {
                    try {
                        VLCUtil.MachineSpecs machineSpecs = VLCUtil.getMachineSpecs();
                        if (machineSpecs == null) {
                            i = -1;
                        } else if ((!machineSpecs.hasArmV6 || machineSpecs.hasArmV7) && !machineSpecs.hasMips) {
                            i = (!(machineSpecs.frequency >= 1200.0f) || machineSpecs.processors <= 2) && (!(machineSpecs.bogoMIPS >= 1200.0f) || machineSpecs.processors <= 2) ? 3 : 1;
                        } else {
                            i = 4;
                        }
                    } catch (NumberFormatException e) {
                        i = -1;
                    }
                } else {
                    // Explicit settings 1 to 3 pass through unchanged; any other value becomes -1.
                    i = i3 == 1 ? 1 : i3 == 2 ? 2 : i3 == 3 ? 3 : -1;
                }
                // Output -1 means automatic: a board named MSM8960 selects gles2 (1); other boards
                // keep -1, so no --vout option is added and libVLC picks its default.
                if (i5 == -1) {
                    String c = DeviceInfo.getSystemProperty("ro.product.board");
                    Boolean bool = null;
                    if (c == null || !"MSM8960".equalsIgnoreCase(c)) {
                        c = null;
                    }
                    if (c != null) {
                        String c2 = DeviceInfo.getSystemProperty("ro.product.board");
                        if (!(c2 == null || !"MSM8960".equalsIgnoreCase(c2))) {
                            bool = Boolean.TRUE;
                        }
                        i5 = bool.booleanValue() ? 1 : 0;
                    }
                }
                if (i5 != -1) {
                    if (i5 == 1) {
                        arrayList.add("--vout=gles2,none");
                    } else if (i5 == 0) {
                        arrayList.add("--vout=android_display,none");
                    }
                }
                arrayList.add("--audio-resampler");
                // Resampler -1 is automatic: ugly on devices with 2 or fewer processors unless the
                // model name starts with AFT, and soxr otherwise or when specs are unavailable.
                if (i4 == -1) {
                    VLCUtil.MachineSpecs machineSpecs2 = VLCUtil.getMachineSpecs();
                    String str5 = Build.MODEL;
                    arrayList.add((str5 == null || !str5.toUpperCase().startsWith("AFT")) && machineSpecs2 != null && machineSpecs2.processors <= 2 ? "ugly" : "soxr");
                } else if (i4 == 0) {
                    arrayList.add("soxr");
                } else if (i4 == 1) {
                    arrayList.add("ugly");
                }
            }
            // Options shared by both modes follow; the same caching value is applied to network,
            // live and stream-output mux caching.
            arrayList.add("--http-reconnect");
            arrayList.add("--sout-keep");
            arrayList.add(z2 ? "--audio-time-stretch" : "--no-audio-time-stretch");
            arrayList.add("--avcodec-skiploopfilter");
            arrayList.add("" + i);
            arrayList.add("--network-caching=" + i2);
            arrayList.add("--live-caching=" + i2);
            arrayList.add("--sout-mux-caching=" + i2);
            // Highest verbosity when verbose logging or either teletext option is on; -vvv when
            // only debug stats are on.
            if (z4 || z12 || z13) {
                arrayList.add("-vvvvv");
            } else if (z8) {
                arrayList.add("-vvv");
            }
            if (z8) {
                arrayList.add("--stats");
            }
            // Deinterlacing adds the filter and passes the chosen mode under several option names.
            if (z3) {
                arrayList.add("--video-filter=deinterlace");
                arrayList.add("--deinterlace-mode=" + str4);
                arrayList.add("--vout-filter=" + str4);
                arrayList.add("--deinterlace-mode");
                arrayList.add(str4);
            }
            arrayList.add("--freetype-rel-fontsize=" + str3);
            if (z6) {
                arrayList.add("--freetype-bold");
            }
            arrayList.add("--freetype-color=" + str2);
            // Subtitle background opacity is 128 when a background is wanted and 0 otherwise.
            if (z7) {
                arrayList.add("--freetype-background-opacity=128");
            } else {
                arrayList.add("--freetype-background-opacity=0");
            }
            if (z) {
                ListUtils.addAll(arrayList, "--avcodec-hurry-up", "1", "--avcodec-corrupted", "1");
            }
            // Chromecast options set here apply to the whole instance; applyMediaOptions repeats
            // them per media.
            if (z9) {
                if (z10) {
                    arrayList.add("--sout-chromecast-audio-passthrough");
                } else {
                    arrayList.add("--no-sout-chromecast-audio-passthrough");
                }
                arrayList.add("--sout-chromecast-conversion-quality=" + i6);
            }
            if (z11) {
                arrayList.add("--mediacodec-m2hw");
            }
            // --telx-hide is added for the teletext settings only when casting is off.
            if (!z9 && (z12 || z13)) {
                arrayList.add("--telx-hide");
            }
            Log.i("VLC-Options", arrayList.toString());
            arrayList.toString();
            this.libVlc = new LibVLC(context, arrayList);
        }
        // Any previous player is stopped and released, ignoring errors, before a new MediaPlayer
        // is bound to libVlc.
        if (this.mediaPlayer != null) {
            try {
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
            } catch (Exception e2) {
            }
        }
        this.settings.getClass();
        this.mediaPlayer = new MediaPlayer(this.libVlc);
    }

    @Override
    public final void startStream() {
        String str;
        // Order matters here: ensure a player, reset per-stream state, show the surface, set audio
        // output and device, bind the views, then set the Media and start playback or casting.
        // attachViews needs the video view or surface to be set first.
        logDebug("Create and start stream: " + resolveUrl());
        if (this.mediaPlayer == null) {
            createPlayer();
        }
        // Per-stream state is cleared so the first layout of the new stream triggers a resize and
        // buffering is reported until playback starts.
        this.mediaLength = 0;
        this.lastVideoLayout = null;
        this.mediaCodecNative = false;
        this.videoStarted = false;
        if (this.settings.getVideoSurfaceView() != null) {
            if (this.settings.getSubtitlesView() != null) {
                this.settings.getSubtitlesView().setVisibility(View.VISIBLE);
            }
            if (this.settings.getPlaceholderView() != null) {
                this.settings.getPlaceholderView().setVisibility(View.GONE);
            }
            this.settings.getVideoSurfaceView().setVisibility(View.VISIBLE);
            if (this.settings.getOverlayView() != null) {
                this.settings.getOverlayView().setVisibility(View.GONE);
            }
        }
        // The subtitles SurfaceView is placed above the video as a transparent media overlay.
        SurfaceView surfaceViewBackground = this.settings.getSubtitlesView();
        if (surfaceViewBackground != null) {
            surfaceViewBackground.setZOrderMediaOverlay(true);
            surfaceViewBackground.getHolder().setFormat(PixelFormat.TRANSPARENT);
        }
        // A missing output-device setting counts as 0.
        Integer num = this.settings.audioOutputDevice;
        if (num == null) {
            num = 0;
        }
        // Passthrough uses AudioTrack output with digital output enabled; device 0 then selects
        // pcm.
        if (this.settings.audioPassthrough) {
            this.mediaPlayer.setAudioOutput("android_audiotrack");
            this.mediaPlayer.setAudioDigitalOutputEnabled(true);
            if (num.intValue() == 0) {
                this.mediaPlayer.setAudioOutputDevice("pcm");
            }
        } else {
            // Without passthrough the module follows what HWDecoderUtil reports for the device:
            // OpenSL ES gives opensles_android, anything else android_audiotrack.
            MediaPlayer mediaPlayer2 = this.mediaPlayer;
            HashMap hashMap = DeviceInfo.properties;
            HWDecoderUtil.AudioOutput audioOutputFromDevice = HWDecoderUtil.getAudioOutputFromDevice();
            int i = -1;
            if (audioOutputFromDevice == HWDecoderUtil.AudioOutput.AUDIOTRACK || audioOutputFromDevice == HWDecoderUtil.AudioOutput.OPENSLES) {
                i = audioOutputFromDevice == HWDecoderUtil.AudioOutput.OPENSLES ? 1 : 0;
            }
            String str2 = "android_audiotrack";
            Log.i("Audio options", i == 1 ? "opensles_android" : str2);
            if (i == 1) {
                str = "opensles_android";
            } else {
                str = str2;
            }
            mediaPlayer2.setAudioOutput(str);
        }
        // Device settings 1, 2 and 3 select stereo, pcm and encoded; libVLC's success flag is
        // logged.
        if (num.intValue() > 0) {
            if (num.intValue() == 1) {
                boolean audioOutputDevice = this.mediaPlayer.setAudioOutputDevice("stereo");
                logDebug("libVLC AudioDevice Stereo: " + audioOutputDevice);
            } else if (num.intValue() == 2) {
                boolean audioOutputDevice2 = this.mediaPlayer.setAudioOutputDevice("pcm");
                logDebug("libVLC AudioDevice PCM: " + audioOutputDevice2);
            } else if (num.intValue() == 3) {
                boolean audioOutputDevice3 = this.mediaPlayer.setAudioOutputDevice("encoded");
                logDebug("libVLC AudioDevice Encoded: " + audioOutputDevice3);
            }
        }
        // Views left attached from an earlier stream are detached before this object is added as
        // callback and new views are set.
        try {
            if (this.mediaPlayer.getVLCVout().areViewsAttached()) {
                logDebug("libVLC DetachingViews");
                this.mediaPlayer.getVLCVout().detachViews();
            }
        } catch (Exception e) {
            logDebug("libVLC Exception in areViewsAttached");
        }
        this.mediaPlayer.getVLCVout().addCallback(this);
        // The SurfaceView from settings wins; otherwise a raw Surface from settings.surfaceRef is
        // used; with neither, only a warning is logged and video has no target.
        if (this.settings.getVideoSurfaceView() != null) {
            logDebug("Using surfaceViewVLC");
            this.mediaPlayer.getVLCVout().setVideoView(this.settings.getVideoSurfaceView());
        } else {
            Reference reference = this.settings.surfaceRef;
            if ((reference != null ? (Surface) reference.get() : null) != null) {
                logDebug("Using surfaceVLC");
                Reference reference1 = this.settings.surfaceRef;
                this.mediaPlayer.getVLCVout().setVideoSurface(reference1 != null ? (Surface) reference1.get() : null, null);
            } else {
                logDebug("WARNING: Surface was empty");
            }
        }
        if (this.settings.getSubtitlesView() != null) {
            this.mediaPlayer.getVLCVout().setSubtitlesView(this.settings.getSubtitlesView());
        }
        String streamUrl = resolveUrl();
        // A null URL leaves the player configured but without media.
        if (streamUrl != null) {
            Media media = new Media(this.libVlc, Uri.parse(streamUrl));
            media.setEventListener(this.mediaEventListener);
            logInfo("Streaming: " + resolveUrl());
            applyMediaOptions(media);
            // Timeshift and live-timeshift roles neither attach views nor set a window size here,
            // and later skip updateAspectRatio.
            if (!this.isTimeshift && !this.isLiveTimeshift) {
                try {
                    if (!this.mediaPlayer.getVLCVout().areViewsAttached()) {
                        this.mediaPlayer.getVLCVout().attachViews(this);
                    }
                } catch (Exception e2) {
                }
                this.mediaPlayer.getVLCVout().setWindowSize(this.settings.windowWidth, this.settings.windowHeight);
            }
            // The player keeps its own reference to the Media, so the local one is released right
            // after setMedia; the event listener is set after the media.
            this.mediaPlayer.setMedia(media);
            this.mediaPlayer.setEventListener(this.playerEventListener);
            media.release();
            notifyEvent(PlayerEvent.PREPARING);
            new Date().getTime();
            // When a Cast session is connected (state 4 is CastState.CONNECTED), the device's name
            // and this libVLC instance go to CastManager.startCasting and the method returns
            // without calling play(). Errors on that path are swallowed.
            if (this.settings.chromecastEnabled) {
                CastContext castContext = CastManager.getInstance((Context) this.contextRef.get(), this).castContext;
                if (castContext != null && castContext.getCastState() == 4) {
                    try {
                        String friendlyName = CastManager.getInstance((Context) this.contextRef.get(), this).castContext.getSessionManager().getCurrentCastSession().getCastDevice().getFriendlyName();
                        logDebug("Chromecast: Start player for device: " + friendlyName);
                        CastManager.getInstance((Context) this.contextRef.get(), this).startCasting(friendlyName, this.libVlc, this);
                    } catch (Exception e3) {
                    }
                    return;
                }
            }
            this.mediaPlayer.play();
            if (!this.isTimeshift && !this.isLiveTimeshift) {
                updateAspectRatio();
            }
        }
    }

    @Override
    public final void updateAspectRatio() {
        // While the surface is hidden no resize happens, so the 0x0 size set by setSurfaceVisible
        // stays.
        logDebug("ASPECT: mediaCodecNative: " + this.mediaCodecNative);
        if (!this.surfaceHidden) {
            super.updateAspectRatio();
        }
    }

    public final void applyMediaOptions(Media media) {
        // Applies per-media decoder and output options from settings. setHWDecoderEnabled(enabled,
        // force) is libVLC's switch; the local list only feeds the log line.
        int intValue;
        PlayerSettings playerSettings = this.settings;
        int i = playerSettings.hardwareDecoding;
        int i2 = playerSettings.networkCaching;
        boolean z = playerSettings.forceHardwareDecoding;
        boolean z2 = playerSettings.fastMode;
        boolean z3 = playerSettings.chromecastEnabled;
        boolean z4 = playerSettings.chromecastPassthrough;
        int i3 = playerSettings.chromecastQuality;
        String str = playerSettings.mediaTitle;
        String str2 = playerSettings.recordingPath;
        HashMap hashMap = DeviceInfo.properties;
        ArrayList arrayList = new ArrayList(10);
        String str3 = Build.MODEL;
        // On models AFTB, AFTT and AFTM, mode 2 becomes 3 (software decoding); other modes are
        // kept.
        if (!"AFTB".equalsIgnoreCase(str3) && !"AFTT".equalsIgnoreCase(str3) && !"AFTM".equalsIgnoreCase(str3)) {
            intValue = i;
        } else if (i == 2) {
            intValue = 3;
        } else {
            intValue = i;
        }
        // Fast mode and 3 disable hardware decoding, fast mode also turning off direct rendering;
        // 1 forces it; 0 forces it on models starting with AFT or when forceHardwareDecoding is
        // set, and otherwise enables it without forcing; 2 forces it without direct rendering; 4
        // and 5 enable without forcing. Other values leave the Media's default.
        if (z2) {
            media.setHWDecoderEnabled(false, false);
            arrayList.add(":no-mediacodec-dr");
            media.addOption(":no-mediacodec-dr");
            arrayList.add(":no-omxil-dr");
            media.addOption(":no-omxil-dr");
            intValue = 3;
        } else if (intValue == 3) {
            media.setHWDecoderEnabled(false, false);
        } else if (intValue == 1) {
            media.setHWDecoderEnabled(true, true);
        } else if (intValue == 0) {
            if (str3 == null || !str3.toUpperCase().startsWith("AFT")) {
                if (z) {
                    media.setHWDecoderEnabled(true, true);
                } else if (DeviceInfo.getPreferredDecoder() != null) {
                    media.setHWDecoderEnabled(true, false);
                } else {
                    media.setHWDecoderEnabled(true, false);
                }
            } else {
                media.setHWDecoderEnabled(true, true);
            }
        } else if (intValue == 2) {
            media.setHWDecoderEnabled(true, true);
            arrayList.add(":no-mediacodec-dr");
            media.addOption(":no-mediacodec-dr");
            arrayList.add(":no-omxil-dr");
            media.addOption(":no-omxil-dr");
        } else if (intValue == 4) {
            media.setHWDecoderEnabled(true, false);
        } else if (intValue == 5) {
            media.setHWDecoderEnabled(true, false);
        }
        arrayList.add(":input-fast-seek");
        if (z3) {
            arrayList.add(":sout-chromecast-audio-passthrough=" + z4);
            media.addOption(":sout-chromecast-audio-passthrough=" + z4);
            arrayList.add(":sout-chromecast-conversion-quality=" + i3);
            media.addOption(":sout-chromecast-conversion-quality=" + i3);
        }
        // Equals signs are removed from the title so the key=value option stays intact.
        if (str != null && str.length() > 0) {
            arrayList.add(":meta-title=" + str.replace("=", ""));
            media.addOption(":meta-title=" + str.replace("=", ""));
        }
        // With a recording path, the stream output sends the stream into a TS file at that path.
        if (str2 != null) {
            media.addOption(":sout=#duplicate{dst=std{access=file,mux=ts,dst=" + str2 + "}}");
        }
        Log.i("d", "VLC-MediaOptions: " + arrayList + " SettingsHardware: " + intValue);
    }

    @Override
    public final void showVideoSurface() {
        if (this.settings != null && this.settings.getVideoSurfaceView() != null) {
            this.settings.getVideoSurfaceView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void hideVideoSurface() {
        if (this.settings != null && this.settings.getVideoSurfaceView() != null) {
            this.settings.getVideoSurfaceView().setVisibility(View.GONE);
        }
    }

    @Override
    public final void seekToPosition(long j, float f) {
        // The time argument is ignored; the fraction goes through setPosition with its multipart
        // mapping.
        setPosition(f, false);
    }

    @Override
    public final void setRate(float f) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setRate(f);
        }
    }

    @Override
    public final void setAudioAttributes(AudioAttributes audioAttributes, boolean z) {
    }

    public final void seekTo(long j) {
        // Only logs; positions are set through setPosition, seekToSeconds or skipPosition.
        logDebug("seekTo: do not use " + j);
    }

    @Override
    public final void replaceMedia() {
        // Resets per-media state, stops the current media and loads the current URL on the same
        // player. libVlc is recreated when it is null or released, which also builds a new player
        // through createPlayer. PREPARING is sent before play().
        logInfo("replaceMedia stop: true");
        this.sarDen = 0;
        this.sarNum = 0;
        this.pendingSeekBack = -1.0f;
        this.pendingSeekForward = -1.0f;
        this.lastVideoLayout = null;
        this.mediaCodecNative = false;
        this.stopped = false;
        this.multipartReady = false;
        this.mediaLength = 0;
        this.originalWidth = 0;
        this.originalHeight = 0;
        // replacingMedia and videoStarted start over so isPlaying and isBuffering reflect the new
        // media.
        this.replacingMedia = true;
        this.videoStarted = false;
        if (this.mediaPlayer != null) {
            logInfo("replaceMedia");
            logInfo("replaceMedia stopping");
            this.mediaPlayer.stop();
            logInfo("replaceMedia stopping done");
        } else {
            createPlayer();
        }
        if (this.libVlc == null || this.libVlc.isReleased()) {
            logError("LibVLC is null or released");
            this.libVlc = null;
            createPlayer();
        }
        Media media2 = new Media(this.libVlc, Uri.parse(resolveUrl()));
        applyMediaOptions(media2);
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setMedia(media2);
            notifyEvent(PlayerEvent.PREPARING);
            new Date().getTime();
            media2.release();
            this.mediaPlayer.play();
        }
    }

    @Override
    public final void stopMedia(boolean z) {
        // A true argument skips saving the position. Views and this callback are removed before
        // stop so no more layout callbacks arrive for the stopped media. Errors and exceptions are
        // logged, and STOPPED is still sent unless a multipart file switch is in progress.
        if (this.mediaPlayer != null) {
            try {
                logDebug("stopMedia");
                this.stopped = true;
                if (isSavePositionEnabled() && !this.mediaPlayer.isReleased() && !z) {
                    savePosition();
                }
                if (this.mediaPlayer.getVLCVout().areViewsAttached()) {
                    logDebug("Detaching views");
                    this.mediaPlayer.getVLCVout().detachViews();
                }
                this.mediaPlayer.getVLCVout().removeCallback(this);
                this.mediaPlayer.stop();
            } catch (Error e) {
                logInfo("Error stopping media");
            } catch (Exception e2) {
                logInfo("Exception stopping media");
            }
            logDebug("stopMedia finished");
            if (!this.fileSwitching) {
                notifyEvent(PlayerEvent.STOPPED);
            }
        }
    }

    @Override
    public final void releaseMedia(boolean z) {
        // With false only logs. With true it releases libVLC and the player and drops the context,
        // settings and the activity and listener references held in settings; initialize must run
        // again before further playback, since settings and context are gone.
        logInfo("releaseMedia");
        if (this.libVlc != null && z) {
            logDebug("releaseMedia destroy libVLC");
            this.libVlc.release();
            this.libVlc = null;
        }
        if (z) {
            logDebug("releaseMedia destroy");
            this.contextRef = null;
            if (this.settings != null) {
                this.settings.activityRef = new WeakReference<>(null);
                this.settings.getClass();
                this.settings.listenerRef = new WeakReference<>(null);
            }
            if (this.mediaPlayer != null) {
                this.mediaPlayer.setEventListener(null);
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
            this.settings = null;
        }
        logDebug("releaseMedia finished");
    }

    @Override
    public final void updateSurfaceZoom() {
        // Both branches compute the same factors, surface size over video size per axis, and pass
        // them as fitToScreen(width, height, horizontal, vertical). Example: a 1920x1080 surface
        // and 720x576 video give 2.667 horizontal and 1.875 vertical.
        double d;
        double d2;
        if (this.mediaCodecNative) {
            d = (1.0d * ((double) getSurfaceHeight())) / ((double) getVideoHeight());
            d2 = (1.0d * ((double) getSurfaceWidth())) / ((double) getVideoWidth());
        } else {
            d2 = (1.0d * ((double) getSurfaceWidth())) / ((double) getVideoWidth());
            d = (1.0d * ((double) getSurfaceHeight())) / ((double) getVideoHeight());
        }
        fitToScreen(getVideoWidth(), getVideoHeight(), d2, d);
    }

    @Override
    public final void resizeSurface(int i, int i2) {
        // Sets libVLC's window to the given size, resets the view's own scale, and chooses
        // libVLC's aspect and scale by aspectMode. A scale of 0 lets libVLC fit the picture to the
        // window.
        logDebug("ASPECT: resizeSurfaceFrame: " + i + "/" + i2);
        SurfaceView surfaceView = getSurfaceView();
        if (surfaceView != null && (surfaceView instanceof ScaledVideoView)) {
            ((ScaledVideoView) surfaceView).setScaleFactor(1.0d);
        }
        if (this.mediaPlayer != null) {
            logDebug(g_2.q("ASPECT: setWindowSize: ", i, "/", i2, " - ").append(getVideoWidth()).append("/").append(getVideoHeight()).toString());
            this.mediaPlayer.getVLCVout().setWindowSize(i, i2);
            // Mode 0 is automatic: the stream's own ratio, fitted to the window.
            if (this.aspectMode == 0) {
                logDebug("ASPECT: VLC: ASPECT_RATIO_AUTO");
                this.mediaPlayer.setAspectRatio((String) null);
                this.mediaPlayer.setScale(0.0f);
            } else if (!isDisplayWider() && (this.aspectMode == 9 || this.aspectMode == 8)) {
                logDebug("ASPECT: VLC: ASPECT_RATIO_AUTO");
                this.mediaPlayer.setAspectRatio((String) null);
                this.mediaPlayer.setScale(0.0f);
                notifyEvent(PlayerEvent.SURFACE_SIZE_CHANGED);
                return;
            } else if (this.aspectMode == 2 || this.aspectMode == 1 || this.aspectMode == 3 || (isDisplayWider() && this.aspectMode == 8)) {
                IMedia.VideoTrack currentVideoTrack = this.mediaPlayer.getCurrentVideoTrack();
                if (currentVideoTrack == null) {
                    return;
                }
                boolean z = currentVideoTrack.orientation == 5 || currentVideoTrack.orientation == 6;
                this.mediaPlayer.setScale(0.0f);
                StringBuilder sb = new StringBuilder("");
                if (!z) {
                    sb.append(getSurfaceWidth());
                    sb.append(":");
                    sb.append(getSurfaceHeight());
                } else {
                    sb.append(getSurfaceHeight());
                    sb.append(":");
                    sb.append(getSurfaceWidth());
                }
                String sb2 = sb.toString();
                logDebug("ASPECT: calculated: " + sb2);
                this.mediaPlayer.setAspectRatio(sb2);
            } else if (this.aspectMode == 4) {
                logDebug("ASPECT: VLC: 16:9");
                this.mediaPlayer.setAspectRatio("16:9");
                this.mediaPlayer.setScale(0.0f);
            } else if (this.aspectMode == 5) {
                logDebug("ASPECT: VLC: 4:3");
                this.mediaPlayer.setAspectRatio("4:3");
                this.mediaPlayer.setScale(0.0f);
            } else if (this.aspectMode == 11) {
                logDebug("ASPECT: VLC: 21:9");
                // The log says 21:9, but the ratio passed to libVLC is "235:100".
                this.mediaPlayer.setAspectRatio("235:100");
                this.mediaPlayer.setScale(0.0f);
            } else if (this.aspectMode == 6) {
                logDebug("ASPECT: VLC: Original");
                this.mediaPlayer.setAspectRatio((String) null);
                this.mediaPlayer.setScale(0.0f);
            }
        }
        notifyEvent(PlayerEvent.SURFACE_SIZE_CHANGED);
    }

    @Override
    public final void onSurfacesCreated(IVLCVout iVLCVout) {
        logInfo("onSurfacesCreated");
    }

    @Override
    public final void onSurfacesDestroyed(IVLCVout iVLCVout) {
        logInfo("onSurfacesDestroyed()");
        if (this.mediaPlayer != null && this.mediaPlayer.getVideoTracksCount() > 0 && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.getVLCVout().areViewsAttached();
        }
    }

    @Override
    public final void onNewVideoLayout(IVLCVout iVLCVout, int i, int i2, int i3, int i4, int i5, int i6) {
        // The arguments are the decoded size, the visible size and the SAR numerator and
        // denominator. i7 is the effective height used in the dedupe key; it starts at 1080 for
        // the SD-to-16:9 branch.
        boolean z;
        int i7 = 1080;
        logDebug("ASPECT: onNewVideoLayout");
        // Both dimensions nonzero marks the decoder as reporting a real layout. fitToScreen and
        // updateSurfaceZoom branch on this flag. A zero size clears the flag and leaves the stored
        // size untouched.
        if (i * i2 != 0) {
            z = true;
        } else {
            z = false;
        }
        this.mediaCodecNative = z;
        // Workarounds run in order: 4096x2176 is stored as 3840x2160, and 1920x1088 becomes 1080
        // high unless disableHeightWorkaround is set.
        if (i != 0 && i2 != 0) {
            this.sarNum = i5;
            this.sarDen = i6;
            this.videoWidth = i;
            this.videoHeight = i2;
            if (i == 4096 && i2 == 2176) {
                i = 3840;
                this.videoWidth = 3840;
                i2 = 2160;
                this.videoHeight = 2160;
                logDebug("ASPECT: Workaround. Keeping width 3840 and height 2160");
            }
            if (this.videoWidth == 1920 && this.videoHeight == 1088 && !this.settings.disableHeightWorkaround) {
                this.videoHeight = 1080;
                logDebug("ASPECT: Fire TV workaround. Setting height to 1080");
                i2 = 1080;
            }
            // In auto mode, 576-line frames 544, 640, 720 or 768 wide are stored as 1920x1080 so
            // they are treated as 16:9, unless SAR is 1:1 with mediacodecM2hw on, which keeps the
            // real size. Example: 720x576 with SAR 16:15 is stored as 1920x1080 with the key
            // 192010801615.
            if (((this.videoWidth == 544 && this.videoHeight == 576) || ((this.videoWidth == 768 && this.videoHeight == 576) || ((this.videoWidth == 720 && this.videoHeight == 576) || (this.videoWidth == 640 && this.videoHeight == 576)))) && this.aspectMode == 0) {
                if (i5 == 1 && i6 == 1 && this.settings.mediacodecM2hw) {
                    logDebug("ASPECT: 4:3");
                    i7 = i2;
                } else {
                    this.videoHeight = 1080;
                    this.videoWidth = 1920;
                    logDebug("ASPECT: 16:9");
                    i = 1920;
                }
            } else {
                i7 = i2;
            }
            // The first stored size for each media becomes the original; replaceMedia clears it.
            if (this.originalWidth == 0 && this.originalHeight == 0) {
                this.originalWidth = this.videoWidth;
                this.originalHeight = this.videoHeight;
            }
            // SIZE_CHANGED goes out on every nonzero layout, but updateAspectRatio runs only when
            // width, height or SAR differ from the last key. The key joins the numbers without
            // separators, so 1920, 1080, 1, 1 gives 1920108011.
            notifyEvent(PlayerEvent.SIZE_CHANGED);
            if (this.lastVideoLayout == null || !this.lastVideoLayout.equals(String.valueOf(i) + i7 + i5 + i6)) {
                logDebug(g_2.q("ASPECT: onNewVideoLayout ", i5, "/", i6, "/").append(i).append("/").append(i7).append("/")
                        .append(i3).append("/").append(i4).toString());
                this.lastVideoLayout = String.valueOf(i) + i7 + i5 + i6;
                logDebug("ASPECT: Resize");
                updateAspectRatio();
            }
        }
    }

    @Override
    public final void seekToSeconds(int i) {
        logDebug("Position: Seek to " + i);
        // The seconds are halved because computeSeekPosition adds the fraction twice; with integer
        // division an odd count loses one second, so 15 becomes 14.
        if (this.mediaPlayer != null) {
            // With a start of 0, computeSeekPosition yields seconds / duration, an absolute
            // fraction of this.startOffset.
            setPosition(computeSeekPosition(0.0f, this.startOffset, i / 2), false);
        }
    }

    @Override
    public final void skipPosition(int i, boolean z, long j) {
        // Skips by the given seconds. Three strategies are tried in order: crossing into the
        // previous or next multipart file, setting an absolute time when z is true, and otherwise
        // setting a position fraction that stacks with recent skips not yet reached.
        if (this.mediaPlayer != null) {
            logInfo(g_2.p("Position: Skip seconds ", i, " Current: ").append(this.mediaPlayer.getPosition()).toString());
            // The length comes straight from the player (true skips the multipart estimate), so
            // the fraction is relative to the current part. Skipping 30 s from 0.10 in a 3600 s
            // file gives 0.10 + 2 * 15 / 3600 = 0.1083.
            int lengthSeconds = (int) getLengthSeconds(true);
            float position = this.mediaPlayer.getPosition();
            int i2 = i / 2;
            float computeSeekPosition = computeSeekPosition(position, lengthSeconds, i2);
            // Skipping back past the start of a later part loads the previous part and asks for
            // 0.9 into it; skipping forward past the end loads the next part only when its file
            // exists.
            if (hasLocalFile() && i < 0 && computeSeekPosition <= 0.0f && this.multipartIndex > 1) {
                this.multipartPosition = 0.9f;
                this.multipartIndex = this.multipartIndex - 1;
                switchMultipartFile(this.multipartIndex);
                replaceMedia();
            } else if (hasLocalFile() && i > 0 && computeSeekPosition >= 1.0f && new File(buildIndexedUrl(this.multipartIndex + 1).replace("file://", "")).exists()) {
                this.multipartIndex++;
                switchMultipartFile(this.multipartIndex);
            } else if (z) {
                long lengthSeconds2 = getLengthSeconds(true) * 1000;
                if (j != 0) {
                    lengthSeconds2 = new Date().getTime() - j;
                    logDebug("Position: -> Duration: " + lengthSeconds2);
                }
                logDebug("Position: Setting position by time Current time: " + this.mediaPlayer.getTime() + " -> Length: " + this.mediaPlayer.getLength() + " -> Duration: " + lengthSeconds2);
                long time = (((long) i) * 1000) + this.mediaPlayer.getTime();
                if (time < 0) {
                    time = 0;
                } else if (time >= lengthSeconds2) {
                    logDebug("Position: Setting position by time Fallback: " + time + "/" + lengthSeconds2);
                    time = lengthSeconds2 - 3000;
                }
                if (this.mediaPlayer.getTime() > lengthSeconds2 - 3000 && i > 0) {
                    logDebug("Position: Skipping position");
                } else {
                    logDebug("Position: Setting position by time Time to set: " + time);
                    this.mediaPlayer.setTime(time);
                    logDebug("Position: Setting position by time done " + this.mediaPlayer.getTime());
                }
            } else {
                // Presses within 2000 of the last skip build on the pending target when the player
                // has not caught up. Example: pending 0.1083, player back at 0.09 so the fresh
                // result is 0.0983; the pending target is ahead, so the result becomes 0.1083 +
                // 0.0083 = 0.1167. An infinite result, as from a zero length, clears both targets
                // and ends the call.
                if (i > 0) {
                    if (this.pendingSeekForward != -1.0f && this.pendingSeekForward > computeSeekPosition && g_2.c() - this.lastSeekTime < 2000) {
                        int lengthSeconds3 = (int) getLengthSeconds(true);
                        computeSeekPosition = computeSeekPosition(this.pendingSeekForward, lengthSeconds3, i2);
                        if (Float.isInfinite(computeSeekPosition)) {
                            this.pendingSeekBack = -1.0f;
                            this.pendingSeekForward = -1.0f;
                            return;
                        }
                        logDebug("Position: Skip seconds fallback+" + computeSeekPosition);
                    }
                    // The opposite direction's pending target is cleared, so reversing never
                    // builds on an old target.
                    this.pendingSeekForward = computeSeekPosition;
                    this.pendingSeekBack = -1.0f;
                } else {
                    if (this.pendingSeekBack != -1.0f && this.pendingSeekBack < computeSeekPosition && !Float.isInfinite(computeSeekPosition) && g_2.c() - this.lastSeekTime < 2000) {
                        int lengthSeconds4 = (int) getLengthSeconds(true);
                        computeSeekPosition = computeSeekPosition(this.pendingSeekBack, lengthSeconds4, i2);
                        if (Float.isInfinite(computeSeekPosition)) {
                            this.pendingSeekBack = -1.0f;
                            this.pendingSeekForward = -1.0f;
                            return;
                        }
                        logDebug("Position: Skip seconds fallback-" + computeSeekPosition);
                    }
                    this.pendingSeekBack = computeSeekPosition;
                    this.pendingSeekForward = -1.0f;
                }
                // Negative targets are clamped to 0 before seeking; positive infinity is not
                // applied.
                if (computeSeekPosition != Double.POSITIVE_INFINITY) {
                    if (computeSeekPosition < 0.0f) {
                        computeSeekPosition = 0.0f;
                    }
                    logDebug("Position: Setting position " + computeSeekPosition);
                    this.mediaPlayer.setPosition(computeSeekPosition);
                    logDebug("Position: Setting position done " + this.mediaPlayer.getPosition());
                    notifyEvent(PlayerEvent.MOVIEPOSITION_SET);
                }
            }
        }
        // Stamped after every call that gets this far, including calls made with no player.
        this.lastSeekTime = g_2.c();
    }

    public final float computeSeekPosition(float f, int i, int i2) {
        // Returns f plus twice i2 / i. Callers pass half the seconds as i2; a zero duration i
        // gives an infinite or undefined result, which skipPosition checks for infinity.
        float f2 = ((float) i2) / ((float) i);
        logDebug("Position: " + f + " + Percentage " + f2 + "(Sec: " + i2 + "/Duration: " + i + ")");
        return f + f2 + f2;
    }

    public final void setPosition(float f, boolean z) {
        // With z false and a local file, f is a fraction of the whole multipart timeline and is
        // mapped to a part and an in-part fraction; otherwise it goes to libVLC directly. Pending
        // skip targets are cleared after the seek.
        if (this.mediaPlayer != null) {
            logDebug("Position: Set movie position " + f);
            if (!z && hasLocalFile()) {
                computeMultipartDuration();
                long firstLength = this.firstFileLength;
                // Without a known first-part length nothing can be mapped, so the request is kept
                // in pendingPosition and no seek happens.
                if (firstLength <= 0) {
                    this.pendingPosition = f;
                    logInfo("Multipart: setPositionWhenCurrentLengthAvailable: " + f);
                    return;
                }
                // The target in milliseconds is f times the total, and the part is floor(target /
                // firstFileLength) + 1. Example: total 9,000,000 ms, first part 3,600,000 and f
                // 0.5 give 4,500,000 ms in part 2; if part 2 is not current, multipartPosition
                // becomes (4,500,000 - 3,600,000) / 3,600,000 = 0.25 and that part is loaded.
                float f2 = this.multipartDuration * f;
                int i = ((int) ((((double) f2) * 1.0d) / ((double) firstLength))) + 1;
                logInfo("Multipart: Pos to use: " + i);
                int current = this.multipartIndex;
                if (i != current) {
                    this.multipartIndex = i;
                    logInfo("Multipart: multiPartPositionToSet 1: " + this.multipartPosition);
                    this.multipartPosition = 100.0f / (this.firstFileLength / (f2 - (this.multipartIndex - 1) * this.firstFileLength)) * 0.01f;
                    switchMultipartFile(this.multipartIndex);
                    return;
                }
                // Same part: the in-part fraction is (target - earlier parts) / part length, so
                // 4,500,000 ms in part 2 gives 0.25.
                this.multipartPosition = -1.0f;
                current--;
                f = (f2 * 1.0f - current * this.firstFileLength) / (this.firstFileLength * 1.0f);
                logInfo("Multipart: multiPartPositionToSet 2: " + f + " Progressed: " + f2);
            }
            // A fraction of exactly 1.0 is sent as 0.0, seeking to the start of the media rather
            // than its end.
            this.mediaPlayer.setPosition(f == 1.0f ? 0.0f : f);
            notifyEvent(PlayerEvent.MOVIEPOSITION_SET);
            this.pendingSeekBack = -1.0f;
            this.pendingSeekForward = -1.0f;
        }
    }

    public final long getLengthSeconds(boolean z) {
        // Seconds of media. On a local file with z false this is the multipart estimate over 1000,
        // which is 0 while the estimate is still -1. Otherwise it is the player length in seconds,
        // falling back to mediaLength and then startOffset, both returned without division, and
        // finally to 0.
        if (!z && hasLocalFile()) {
            return computeMultipartDuration() / 1000;
        }
        long length = this.mediaPlayer != null ? this.mediaPlayer.getLength() : 0;
        if (length <= 0 && this.mediaLength > 0) {
            return this.mediaLength;
        }
        if (length <= 0 && this.startOffset > 0) {
            return this.startOffset;
        }
        if (length <= 0) {
            return 0;
        }
        return length / 1000;
    }

    public final long computeMultipartDuration() {
        // Runs while multipartDuration is -1: the loaded part's length is scaled by the size of
        // all consecutive parts from index 2 on, relative to the size of the file at mediaUrl.
        // Example: a 3,600,000 ms part of 2 GB in parts totalling 5 GB gives factor 2.5 and
        // 9,000,000 ms. A 0 result is stored back as -1 so the next call tries again.
        if (this.multipartDuration == -1 && hasLocalFile()) {
            long length = this.mediaPlayer.getLength();
            this.firstFileLength = length;
            if (length <= 0 && this.mediaLength > 0) {
                this.firstFileLength = this.mediaLength;
            }
            long length2 = new File(this.mediaUrl.replace("file://", "")).length();
            this.combinedFileSize = length2;
            int i = 1;
            // Counting stops at the first missing index, so a gap hides every part after it.
            while (true) {
                i++;
                if (!new File(buildIndexedUrl(i).replace("file://", "")).exists()) {
                    break;
                }
                this.combinedFileSize += new File(buildIndexedUrl(i).replace("file://", "")).length();
            }
            double d = (((double) this.combinedFileSize) * 1.0d) / ((double) length2);
            this.multipartDuration = (long) (((double) this.firstFileLength) * d);
            logDebug("Multipart: Duration: " + this.multipartDuration + " First file: " + this.firstFileLength + " Factor: " + d + " SizeCombined: " + this.combinedFileSize + " CurrentSize: " + length2 + " CurrentLength: " + this.mediaLength);
            if (this.multipartDuration == 0) {
                this.multipartDuration = -1;
            }
        }
        return this.multipartDuration;
    }

    public final void switchMultipartFile(int i) {
        // Flags the switch, clears multipartReady, points mediaUrl at the given part and reloads
        // it through replaceMedia.
        this.fileSwitching = true;
        this.multipartReady = false;
        this.mediaUrl = buildIndexedUrl(i);
        logInfo(g_2.p("Multipart: File switch: Pos: ", i, " URL: ").append(this.mediaUrl).toString());
        replaceMedia();
    }
}
