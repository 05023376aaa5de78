package androidx.media3.exoplayer.rtsp;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

/*
 * Stand-in for media3's RTSP module, which no registry here serves. The URL is handed to a
 * progressive source, which cannot open rtsp:, so such a stream ends in the player's error path.
 */
public final class RtspMediaSource {

    public static final class Factory {
        /**
         * Ignored here; in media3 it makes the RTSP session carry RTP over TCP.
         */
        public Factory setForceUseRtpTcp(boolean forceUseRtpTcp) {
            return this;
        }

        public MediaSource createMediaSource(MediaItem mediaItem) {
            return new ProgressiveMediaSource.Factory(new DefaultHttpDataSource.Factory()).createMediaSource(mediaItem);
        }
    }
}
