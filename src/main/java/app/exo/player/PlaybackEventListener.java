/*
 * Hooks three AnalyticsListener callbacks and writes one debug line each through the engine. Every
 * other callback keeps the interface's empty default.
 */
package app.exo.player;

import androidx.media3.exoplayer.analytics.AnalyticsListener;

/**
 * Writes the decoders ExoPlayer picks and the frames it drops to the engine's log.
 */
public final class PlaybackEventListener implements AnalyticsListener {
    public final ExoMediaPlayer engine;

    public PlaybackEventListener(ExoMediaPlayer engine) {
        this.engine = engine;
    }

    @Override
    public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        engine.logDebug("Video decoder: " + decoderName);
    }

    @Override
    public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        engine.logDebug("Audio decoder: " + decoderName);
    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        // Each report covers one batch, for example "Dropped frames: 12 in 2000 ms". Counts are
        // not summed across reports.
        engine.logDebug("Dropped frames: " + droppedFrames + " in " + elapsedMs + " ms");
    }
}
