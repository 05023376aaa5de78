/*
 * Adds a timer from an event's details on a device with a recording folder, then checks the single
 * pending timer it stores.
 */
package jobs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

import app.epg2.AppController;
import app.model2.EpgEvent2;
import app.timers.TimerItem;
import launch.Device;

public class DetailsAddTimerTest extends JobTest {

    @Test
    public void recordActionInAnEventsDetailsStoresATimerForItsChannel() throws Exception {
        // The device is built here with recordingFolderChosen before launch, which start() does
        // not do.
        device = new Device(true).recordingFolderChosen().launch();
        EpgEvent2 event = (EpgEvent2) device.find(home(), card -> card instanceof EpgEvent2 && "ZDF HD".equals(((EpgEvent2) card).getServiceName()));
        detailsAction(event, 4);
        // The app records on the device: the timer is stored with its channel, for its recording alarm.
        List<TimerItem> timers = AppController.getInstanceWithContext(device.front()).getPendingTimers();
        assertEquals(1, timers.size());
        assertEquals(event.getTitle(), timers.get(0).title);
        // The timer's daysSpec must hold the channel's service reference.
        assertEquals("1:0:19:2B66:3F3:1:C00000:0:0:0:", timers.get(0).daysSpec);
    }
}
