package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.setup.DeviceSearchFragment;
import app.ui.ProfilePreferences;
import launch.Device;

public class WizardDeviceFoundTest extends JobTest {

    @Test
    public void aFoundTunerFillsInItsAddressAndEnablesNext() throws Exception {
        device = new Device(false);
        ProfilePreferences.getInstanceFor(RuntimeEnvironment.getApplication()).putString("DEVICES_INSTALLED", "127.0.0.1");
        // Two DPAD_CENTER presses, with 10 settle rounds each, bring the wizard to the device
        // search step.
        device.launch().keys("DPAD_CENTER,DPAD_CENTER", 10);
        // The current guided step is read from the support fragment manager and cast to
        // DeviceSearchFragment; any other step would fail the cast.
        DeviceSearchFragment step = (DeviceSearchFragment) GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(((FragmentActivity) device.front()).getSupportFragmentManager());
        assertEquals("127.0.0.1", step.findActionById(3).getDescription().toString());
        assertTrue(step.findButtonActionById(-7).isEnabled());
    }
}
