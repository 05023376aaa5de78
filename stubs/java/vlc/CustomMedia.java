package vlc;

import android.net.Uri;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.util.HWDecoderUtil;

import java.util.ArrayList;

/*
 * Replacement for the custom libVLC build's Media.setHWDecoderEnabled(enabled, force, caching
 * [, decoder]), which no registry serves: it uses the served libVLC's hardware decoder switch and
 * adds the network caching and an explicit decoder as media options, returning the options added.
 */
public class CustomMedia extends Media {

    public CustomMedia(ILibVLC libVlc, Uri uri) {
        super(libVlc, uri);
    }

    public ArrayList<String> setHWDecoderEnabled(boolean enabled, boolean force, int networkCaching) {
        return setHWDecoderEnabled(enabled, force, networkCaching, null);
    }

    public ArrayList<String> setHWDecoderEnabled(boolean enabled, boolean force, int networkCaching, HWDecoderUtil.Decoder decoder) {
        setHWDecoderEnabled(enabled, force);
        ArrayList<String> options = new ArrayList<>();
        if (networkCaching > 0) {
            options.add(":network-caching=" + networkCaching);
        }
        if (enabled && decoder == HWDecoderUtil.Decoder.OMX) {
            options.add(":codec=iomx,all");
        } else if (enabled && decoder == HWDecoderUtil.Decoder.MEDIACODEC) {
            options.add(":codec=mediacodec_ndk,mediacodec_jni,all");
        }
        for (String option : options) {
            addOption(option);
        }
        return options;
    }
}
