/*
 * Passes each decoder query straight to MediaCodecUtil and returns its list with nothing filtered
 * or reordered.
 */
package app.exo.player;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import java.util.List;

/**
 * Every decoder the device offers, in the platform's order.
 */
public final class DefaultCodecSelector implements MediaCodecSelector {

    @Override
    public List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) throws MediaCodecUtil.DecoderQueryException {
        // The secure and tunneling requirements go through unchanged, and a DecoderQueryException
        // reaches the caller as is.
        return MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
    }
}
