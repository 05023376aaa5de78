/*
 * Launches without a profile, so setup_complete is never written, and expects the setup wizard as
 * the first activity.
 */
package jobs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import launch.Device;

public class StartToWizardTest extends JobTest {

    @Test
    public void firstRunOpensTheSetupWizard() throws Exception {
        device = new Device(false).launch();
        assertEquals(GuidedStepWizardActivity.class, device.front().getClass());
    }
}
