/*
 * Launches a simulated device and checks that the home screen shows bouquet names, channel names
 * and event titles. It then closes and reopens the front screen and checks that the number of
 * MovieCursorAdapter and HbbtvRowAdapter listeners on the app's shared property-change support
 * stays the same.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

import app.epg2.AppController;
import app.locations.HbbtvRowAdapter;
import app.locations.MovieCursorAdapter;
import launch.Device;

public class HomeScreenRowsTest extends JobTest {

    @Test
    public void homeScreenShowsTheReceiversBouquetsChannelsAndEvents() throws Exception {
        device = new Device(true).recordingsUpdated().launch();
        // The screen texts are joined with "|" so that a failed assertion prints the whole screen.
        String screen = String.join("|", device.texts());
        assertTrue(screen, screen.contains("Favourites (TV)") && screen.contains("News"));
        assertTrue(screen, screen.contains("Das Erste HD Film") && screen.contains("phoenix HD"));

        // A home screen opened again leaves no row of the closed one listening for updates.
        long rows = rowListeners();
        device.front().finish();
        device.launch();
        // If rows of the finished screen stayed registered, the count would grow by their number.
        assertEquals(rows, rowListeners());
    }

    private long rowListeners() {
        // Counts only these two adapter types, so any other listener on the support is ignored.
        return Arrays.stream(AppController.getInstance().support.getPropertyChangeListeners()).filter(listener -> listener instanceof MovieCursorAdapter || listener instanceof HbbtvRowAdapter).count();
    }
}
