/*
 * Device facts used to set up libVLC: the hardware decoder libVLC detects, the option list for
 * verbose logging, and system properties read through reflection.
 */
package vlc;

import org.videolan.libvlc.util.HWDecoderUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Facts about the device the player runs on.
 */
public final class DeviceInfo {
    public static final HashMap properties = new HashMap();

    /** The decoder libVLC reports for this device, or null when it names none. */
    public static HWDecoderUtil.Decoder getPreferredDecoder() {
        HWDecoderUtil.Decoder decoder = HWDecoderUtil.getDecoderFromDevice();
        // Only OMX and MEDIACODEC pass through; every other value of the enum comes back as null.
        return decoder == HWDecoderUtil.Decoder.OMX || decoder == HWDecoderUtil.Decoder.MEDIACODEC ? decoder : null;
    }

    /** libVLC options for reading a service's stream without showing it: verbose log output. */
    public static ArrayList<String> getVlcOptions() {
        ArrayList<String> options = new ArrayList<>();
        options.add("-vv");
        return options;
    }

    /** A system property such as "ro.product.brand", or "" when it cannot be read. */
    public static String getSystemProperty(String key) {
        try {
            // SystemProperties is reached by reflection. Any failure, such as a missing class or
            // method, yields "", the same as an unset key.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
