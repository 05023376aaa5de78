/*
 * Base for VLC-driven recording. It supplies a free-space helper, megabyte formatting, a VlcPlayer
 * configuration built from the user's profile preferences, and PlayerLogger callbacks that forward
 * to AppController.log. Subclasses supply cancel and isCancelled. context must be set before
 * createVlcOptions runs, and segmentIndex is read by the file watcher when it reports a new
 * segment.
 */
package app.ui;

import android.content.Context;
import android.os.StatFs;

import app.dialog.PlayerEvent;
import app.dialog.PlayerLogger;
import app.dialog.PlayerSettings;
import app.epg2.AppController;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Operates the video download with VLC media player.
 */
public abstract class VlcDownloadBase implements PlayerLogger {
    public Context context;

    public File downloadDir;
    /**
     * Number of the segment currently being recorded; 0 is the first file.
     */
    public int segmentIndex = 0;

    /**
     * Gets the available space
     */
    public static long availableBytes(final File path) {
        // Free space is available blocks times block size, e.g. 1000 blocks of 4096 bytes give
        // 4096000.
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockCount = stat.getAvailableBlocksLong();
        long blockSize = stat.getBlockSizeLong();
        return blockCount * blockSize;
    }

    public abstract void cancel();

    public abstract boolean isCancelled();

    public static String formatMegabytes(long bytes) {
        // Divides by 1024 twice as a double, e.g. 209715200 gives "200.0".
        return Double.valueOf((double) bytes / 1024 / 1024).toString();
    }

    @Override
    public final void onEvent(PlayerEvent event) {
        AppController.log("VLC Download: onMediaPlayerEvent " + event.name(), false, false, false);
    }

    @Override
    public final void onProgress(float position) {
    }

    @Override
    public final boolean isEnabled() {
        // Returns false for every instance.
        return false;
    }

    @Override
    public void error(String message) {
        AppController.log("VLC Download: ERROR " + message, false, false, false);
    }

    @Override
    public final void info(String message) {
        AppController.log("VLC Download: " + message, false, false, false);
    }

    @Override
    public final void log(String message) {
        AppController.log("VLC Download: TRACE " + message, false, false, false);
    }

    /**
     * Constructs the configuration.
     */
    public final PlayerSettings createVlcOptions() {
        PlayerSettings options = new PlayerSettings();
        // The buffer preference (default 1500) feeds both networkCaching and bufferMs.
        options.networkCaching = options.bufferMs = ProfilePreferences.getInstanceFor(context).getIntValue(1500, "settings_buffer");
        options.skipLoopFilter = ProfilePreferences.getInstanceFor(context).getIntValue(0, "settings_deblocking");
        ProfilePreferences.getInstanceFor(context).getIntValue(2, "settings_chroma");

        options.hurryUp = ProfilePreferences.getInstanceFor(context).getBoolean2("frame_skip", true);
        options.audioTimeStretch = ProfilePreferences.getInstanceFor(context).getBoolean2("audio_stretch", false);
        options.audioResampler = ProfilePreferences.getInstanceFor(context).getIntValue(-1, "resampler");
        options.deinterlace = ProfilePreferences.getInstanceFor(context).getBoolean2("deinterlacing_tv", false);
        options.aspectRatioMode = -1;
        options.useCustomSubtitles = false;
        options.teletextSubtitles = false;
        options.subtitleColor = ProfilePreferences.getInstanceFor(context).getString2("subtitle_color", "16777215");
        options.subtitleFontSize = ProfilePreferences.getInstanceFor(context).getString2("subtitle_size", "16");
        options.subtitleBold = ProfilePreferences.getInstanceFor(context).getBoolean2("subtitle_bold", false);
        options.subtitleBackground = ProfilePreferences.getInstanceFor(context).getBoolean2("subtitle_background", true);
        options.useSubtitleShadow = false;
        options.deinterlaceMode = ProfilePreferences.getInstanceFor(context).getString2("deinterlacing_mode", "x");
        options.audioOnly = false;
        options.muteOnStart = false;
        options.hideSubtitles = false;

        options.logLevel = 2;
        options.extraOptions = "";

        AppController.getInstance();
        options.dateFlags = AppController.dateFlag;
        options.hardwareDecoding = ProfilePreferences.getInstanceFor(context).getIntValue( 0, "settings_hardware");
        options.preferExtensionRenderers = ProfilePreferences.getInstanceFor(context).getBoolean2("ffmpeg_audio", true);
        options.tunnelingEnabled = ProfilePreferences.getInstanceFor(context).getBoolean2("tunneled_playback", false);

        // Every view reference is empty, since recording draws nothing.
        options.mediaPlayerRef     = new WeakReference<>(null);
        options.overlayRef         = new WeakReference<>(null);
        options.surfaceRef         = new WeakReference<>(null);
        options.audioRef           = new WeakReference<>(null);
        options.subtitleRef        = new WeakReference<>(null);
        options.videoRef           = new WeakReference<>(null);
        // Window and surface sizes both come from AppController's window size.
        options.windowWidth        = AppController.getInstanceWithContext(context).getWindowWidth();
        AppController.getInstanceWithContext(context).getWindowHeight();
        options.windowHeight       = AppController.getInstanceWithContext(context).getWindowHeight();
        options.fullscreen         = false;
        // Parsed with Integer.valueOf, so a non-numeric audio_device value throws
        // NumberFormatException out of this method.
        options.audioOutputDevice        = Integer.valueOf(ProfilePreferences.getInstanceFor(context).getString2("audio_device", "0"));
        options.surfaceHeight      = AppController.getInstanceWithContext(context).getWindowHeight();
        options.surfaceWidth       = AppController.getInstanceWithContext(context).getWindowWidth();

        return options;
    }
}
