/*
 * Starts the app, waits, and checks that the licence check queued at start was refused:
 * LC_VALIDATE is false and TimerHelper reports no licence.
 */
package jobs;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.ui.ProfilePreferences;
import app.ui.TimerHelper;

public class LicenceRefusedTest extends JobTest {

    @Test
    public void licenceCheckQueuedAtTheStartIsRefused() throws Exception {
        start().settle(10);
        // The refused check clears the validation flag, which is true until a check has run.
        assertFalse(ProfilePreferences.getInstanceFor(RuntimeEnvironment.getApplication()).getBoolean2("LC_VALIDATE", true));
        assertFalse(TimerHelper.isLicensed());
    }
}
