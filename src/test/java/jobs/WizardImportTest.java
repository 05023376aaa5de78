/*
 * Runs the whole first-run wizard by key presses. At the device search step, button -7 starts
 * disabled, and then the address is typed and confirmed. After settling, the home activity must be
 * in front with the HD bouquet imported and its texts shown.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import org.junit.Test;

import app.epg2.AppController;
import app.setup.DeviceSearchFragment;
import de.zenrotec.dreamepg.MainActivityTV;
import launch.Device;

public class WizardImportTest extends JobTest {

    @Test
    public void firstRunImportsTheTunersChannelsAndGuideAndReachesHome() throws Exception {
        device = new Device(false).launch();
        device.keys("DPAD_CENTER,DPAD_CENTER", 5);
        DeviceSearchFragment step = (DeviceSearchFragment) GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(((FragmentActivity) device.front()).getSupportFragmentManager());
        // Without an address found or typed, button -7 starts disabled.
        assertFalse(step.findButtonActionById(-7).isEnabled());
        device.keys("DPAD_DOWN,DPAD_CENTER,1,2,7,PERIOD,0,PERIOD,0,PERIOD,1,ENTER,ENTER,DPAD_RIGHT,DPAD_CENTER", 2);
        // A hundred rounds, with 20 s of real sleep, leave time for the channel and guide import.
        device.settle(100);
        assertEquals(MainActivityTV.class, device.front().getClass());
        AppController app = AppController.getInstanceWithContext(device.front());
        // After the import, the HD bouquet must hold 6 services.
        assertEquals(6, app.getBouquetByName("HD").getServices().size());
        String screen = String.join("|", device.texts());
        assertTrue(screen, screen.contains("HD") && screen.contains("Das Erste HD News"));
    }
}
