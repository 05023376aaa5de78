/*
 * Runs one test in fixed order: build the Device, optionally flag recordings, then launch and
 * picture the first screen. Next it presses and pictures each listed key, and it ends the Device
 * even when a step throws.
 */
package launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the receiver stand-in on 127.0.0.1 and launches the app
 * as a TV launcher does, with Robolectric as the host device. After the start and after each key
 * press it saves a picture of the screen (target/screen-N.png) and prints the texts on it.
 * Options (system properties): start.firstRun=true leaves the profile unset, so the setup wizard
 * shows; start.recordings=true has the data update fetch the receiver's recordings (the Movies row); start.keys is a comma list of key names (DPAD_DOWN, DPAD_CENTER, BACK, CHANNEL_UP ...).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi", shadows = ShadowLibVLC.class, instrumentedPackages = "org.videolan.libvlc")
public class StartProgram {

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean is true only for the text "true", in any case; with the property
        // unset, the Device gets true.
        Device device = new Device(!Boolean.getBoolean("start.firstRun"));
        if (Boolean.getBoolean("start.recordings")) {
            device.recordingsUpdated();
        }
        try {
            device.launch().show("start");
            // An unset or empty property splits to one empty entry, which the check below skips.
            // keys() gets each entry as written; only the label for show() is trimmed.
            for (String key : System.getProperty("start.keys", "").split(",")) {
                if (!key.trim().isEmpty()) {
                    device.keys(key, 30);
                    device.show(key.trim());
                }
            }
        } finally {
            device.end();
        }
    }
}
