/*
 * Reorders the platform's decoder list into hardware first, then software, and logs the total
 * through the engine on each query.
 */
package app.exo.player;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Every decoder, hardware-accelerated ones first, so that with decoder fallback enabled a failing
 * decoder is followed by the next one down to the software decoders.
 */
public final class FallbackCodecSelector implements MediaCodecSelector {
    public final ExoMediaPlayer engine;

    public FallbackCodecSelector(ExoMediaPlayer engine) {
        this.engine = engine;
    }

    @Override
    public List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) throws MediaCodecUtil.DecoderQueryException {
        List<MediaCodecInfo> hardware = new ArrayList<>();
        List<MediaCodecInfo> software = new ArrayList<>();
        // One pass splits the list while keeping the platform's order within each group. For
        // example, [software A, hardware B, hardware C, software D] becomes [B, C, A, D].
        for (MediaCodecInfo info : MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)) {
            (info.hardwareAccelerated ? hardware : software).add(info);
        }
        // The hardware list doubles as the result, and an empty query result gives an empty list.
        hardware.addAll(software);
        // The logged count is the total of both groups, not just the hardware ones.
        engine.logDebug("Codecs: " + mimeType + " decoders in fallback order " + hardware.size());
        return hardware;
    }
}
