/*
 * Takes effect only where a test lists it in @Config shadows, as StartProgram does.
 */
package launch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.videolan.libvlc.LibVLC;

/**
 * Stand-in for the device's libVLC natives, which exist only as Android ABI libraries and cannot
 * load on the JVM (libVLC's own loader then ends the process). With org.videolan.libvlc
 * instrumented, its native calls do nothing: the player plays no picture and sends no events.
 */
@Implements(value = LibVLC.class, isInAndroidSdk = false)
public class ShadowLibVLC {

    /**
     * Robolectric runs this empty body in place of LibVLC.loadLibraries, so no native library is
     * ever loaded.
     */
    @Implementation
    protected static void loadLibraries() {
    }
}
