package android.support.v4.media;

import android.os.Build;

/** The device description sent with a licence code check. */
public final class LicenseInfo {

    public static String getData() {
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.SDK_INT;
    }
}
