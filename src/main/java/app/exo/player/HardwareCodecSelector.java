/*
 * Narrows the platform's decoder list to hardware-accelerated entries in their original order and
 * logs how many remain.
 */
package app.exo.player;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the hardware-accelerated decoders, for devices set to decode in hardware only.
 */
public final class HardwareCodecSelector implements MediaCodecSelector {
    public final ExoMediaPlayer engine;

    public HardwareCodecSelector(ExoMediaPlayer engine) {
        this.engine = engine;
    }

    @Override
    public List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) throws MediaCodecUtil.DecoderQueryException {
        List<MediaCodecInfo> decoders = new ArrayList<>();
        // MediaCodecUtil applies the secure and tunneling requirements before this filter sees the
        // list.
        for (MediaCodecInfo info : MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)) {
            if (info.hardwareAccelerated) {
                decoders.add(info);
            }
        }
        engine.logDebug("Codecs: " + mimeType + " hardware decoders " + decoders.size());
        // A device with no hardware decoder for the type gets an empty list, since software
        // decoders are not added back here.
        return decoders;
    }
}
