package vlc;

import java.lang.reflect.Method;

/**
 * Facts about the device the player runs on.
 */
public final class DeviceInfo {

    /** A system property such as "ro.product.brand", or "" when it cannot be read. */
    public static String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
