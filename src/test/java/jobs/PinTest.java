/*
 * Sets up a four-digit PIN for the settings through ProfilePreferences before the launch, so the
 * app starts with the settings locked. The test then checks that the settings card is missing,
 * clicks the unlock card, types the digits and finds the settings card.
 */
package jobs;

import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.model2.MenuItem2;
import app.ui.ProfilePreferences;
import launch.Device;

public class PinTest extends JobTest {

    @Test
    public void protectedSettingsOpenAfterTheRightPin() throws Exception {
        // The device is built but not launched yet, so the PIN settings are in place when the app
        // first reads its preferences.
        device = new Device(true);
        ProfilePreferences prefs = ProfilePreferences.getInstanceFor(RuntimeEnvironment.getApplication());
        // The user protected the settings with the PIN 1234 (stored as the digits' key codes).
        prefs.putBoolean("check_password_protection", true);
        prefs.putBoolean("check_password_protect_settings", true);
        for (int digit = 1; digit <= 4; digit++) {
            // KEYCODE_0 is 7, so digit 1 stores "8", which is the code of KEYCODE_1; the keys
            // typed below map to the same codes.
            prefs.putString("pin" + digit, String.valueOf(android.view.KeyEvent.KEYCODE_0 + digit));
        }
        device.launch();
        // find throws AssertionError when no card matches, so this passes only while the settings
        // card is hidden.
        assertThrows(AssertionError.class, () -> device.find(home(), card -> card instanceof MenuItem2 && "SETTINGS_VIEW".equals(((MenuItem2) card).getKey())));
        device.click(home(), card -> card instanceof MenuItem2 && "UNLOCK_SETTINGS".equals(((MenuItem2) card).getKey()));
        device.settle(5);
        device.keys("1,2,3,4", 5);
        device.find(home(), card -> card instanceof MenuItem2 && "SETTINGS_VIEW".equals(((MenuItem2) card).getKey()));
    }
}
