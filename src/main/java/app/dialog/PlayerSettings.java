/*
 * Holds mutable public fields with defaults, which the caller fills in before an engine starts;
 * nothing here validates or links them. View, surface and object references are WeakReferences
 * that start empty. Each getter therefore returns null until a reference is set and again once its
 * target is collected, so every caller must check for null.
 */
package app.dialog;

import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import java.lang.ref.WeakReference;

import de.zenrotec.dreamplayer.exo.ui.SubtitleView;

/**
 * How a playback engine is set up: the decoder, buffer, audio and subtitle options that the
 * player screen or a recorder collects from the settings, and the views it draws into (held
 * weakly, so the settings never keep a finished screen alive).
 */
public class PlayerSettings {
    // Engine choice and decoding
    public boolean useExoPlayer;
    public int hardwareDecoding;
    public boolean forceHardwareDecoding;
    public boolean softwareDecoding;
    public boolean mediacodecM2hw;
    public boolean fastMode;
    public int skipLoopFilter;
    public boolean hurryUp;
    public int videoOutput = -1;
    public boolean deinterlace;
    public String deinterlaceMode = "x";
    public boolean tunnelingEnabled;
    public boolean preferExtensionRenderers;
    public boolean disableHeightWorkaround;

    // Buffer, audio and volume
    public int networkCaching = 1500;
    public int bufferMs = 1500;
    public boolean audioTimeStretch;
    public int audioResampler = -1;
    public boolean audioPassthrough;
    /**
     * audioOutputDevice is a boxed Integer, unlike the int fields, so it can also hold null; it
     * starts at 0.
     */
    public Integer audioOutputDevice = 0;
    public int volume = -1;

    // Subtitles and teletext
    public String subtitleColor = "16777215";
    public String subtitleFontSize = "16";
    public boolean subtitleBold;
    /**
     * subtitleBackground is the only subtitle option that starts true.
     */
    public boolean subtitleBackground = true;
    public boolean teletextEnabled;
    public boolean teletextSubtitles;
    public boolean exoDvbSubtitles;
    public boolean useCustomSubtitles;
    public boolean useSubtitleShadow;
    public boolean hideSubtitles;

    // Casting
    public boolean chromecastEnabled;
    public boolean chromecastPassthrough;
    public int chromecastQuality = 2;

    // Logging
    public int logLevel;
    public boolean verboseLogging;
    public boolean debugStats;

    // Recording to a file instead of the screen
    public String mediaTitle;
    public String recordingPath;

    // Screen and window
    public int screenWidth;
    public int screenHeight;
    public int screenWidthOverride = -1;
    public boolean shrinkVlcWidth;
    public int windowWidth;
    public int windowHeight;
    public boolean useLocalParts;

    // What is played
    public boolean radio;
    public boolean subtitleOnly;
    public boolean recording;
    public boolean audioOnly;
    public boolean muteOnStart;
    public boolean lowLatency;
    public boolean autoStart;
    public boolean smallScreen;
    public boolean fullscreen;
    public int surfaceWidth;
    public int surfaceHeight;
    public int retryCount;
    public boolean dateFlags;
    public int aspectRatioMode = -1;
    public String extraOptions = "";

    // Views and references
    public WeakReference<Surface> surfaceRef = new WeakReference<>(null);
    public WeakReference<Surface> exoSurfaceRef = new WeakReference<>(null);
    /**
     * mediaPlayerRef, audioRef, activityRef and listenerRef hold plain Object, so readers must
     * cast to the type they expect.
     */
    public WeakReference<Object> mediaPlayerRef = new WeakReference<>(null);
    public WeakReference<Object> audioRef = new WeakReference<>(null);
    public WeakReference<SurfaceView> videoRef = new WeakReference<>(null);
    public WeakReference<SurfaceView> subtitleRef = new WeakReference<>(null);
    public WeakReference<View> overlayRef = new WeakReference<>(null);
    public WeakReference<View> placeholderRef = new WeakReference<>(null);
    /**
     * exoSurfaceView and exoSubtitleView back getSurfaceView and getSubtitleView, while videoRef
     * and subtitleRef back getVideoSurfaceView and getSubtitlesView; the similar names are easy to
     * confuse.
     */
    public WeakReference<SurfaceView> exoSurfaceView = new WeakReference<>(null);
    public WeakReference<SubtitleView> exoSubtitleView = new WeakReference<>(null);
    public WeakReference<View> fallbackRef = new WeakReference<>(null);
    public WeakReference<Object> activityRef = new WeakReference<>(null);
    public WeakReference<Object> listenerRef = new WeakReference<>(null);

    /**
     * Returns null when no view was set or the view has been collected; the same holds for every
     * getter below.
     */
    public SurfaceView getVideoSurfaceView() {
        return videoRef.get();
    }

    public SurfaceView getSubtitlesView() {
        return subtitleRef.get();
    }

    public View getOverlayView() {
        return overlayRef.get();
    }

    public View getPlaceholderView() {
        return placeholderRef.get();
    }

    public SurfaceView getSurfaceView() {
        return exoSurfaceView.get();
    }

    public SubtitleView getSubtitleView() {
        return exoSubtitleView.get();
    }

    public View getFallbackView() {
        return fallbackRef.get();
    }
}
