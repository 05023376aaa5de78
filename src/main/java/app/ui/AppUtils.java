/*
 * Wall-clock time source, which moves when the device clock is changed.
 */
package app.ui;

/** Clock of the HbbTV key handling. */
public final class AppUtils {

    public static long nowMillis() {
        return System.currentTimeMillis();
    }
}
