/*
 * Walks the app on a phone-sized portrait screen using touches only, and uses Device.tap so each
 * touch fails where the control is hidden, empty or covered. The test passes the start notices and
 * reopens the app. It then goes through the settings cards to the view settings, and reopens the
 * app again to reach the timeline, its menu, the channel list and the player. After each leg it
 * asserts which activity is in front. relaunch() finishes the front activity and launches a fresh
 * MainActivityTV. Device.settle then destroys the finishing one, because by then the stack holds
 * two.
 */
package jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.Config;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;
import de.zenrotec.dreamepg.settings.SettingsViewActivity;
import de.zenrotec.dvbc.tv.player.R;
import launch.Device;

/** The app on a phone held upright: each way in from the start, by touch. */
@Config(qualifiers = "w360dp-h740dp-port-mdpi")
public class PhoneScreensTest extends JobTest {

    @Test
    public void eachControlOnTheWayInTakesATouch() throws Exception {
        // Replaces the inherited device with one that has a profile, switched to phone features
        // and touch mode before launch, so the app starts already seeing a phone.
        device = new Device(true).phone().launch();
        // The guide hint, then the notice that the app is made for TVs: the user goes on and opens the app again.
        device.tap(device.text("Close"));
        device.tap(device.text("TV ignore"));
        relaunch();

        // A header's first touch selects its row, the second shows it; a touch on the next card selects that one.
        device.tap(device.text("Menu settings"));
        device.tap(device.text("Menu settings"));
        // Each card is tapped once to move the selection along; "Menu view" comes twice, because
        // its second touch opens it, which the assertion below checks.
        for (String card : new String[]{"Menu buy", "Menu restore purchases1", "Menu decoder TV", "Menu audio", "Menu record", "Menu view", "Menu view"}) {
            device.tap(device.text(card));
        }
        assertEquals(SettingsViewActivity.class, device.front().getClass());
        // Off and on again: the rows keep their timeline card.
        device.tap(device.text("Timeline"));
        device.tap(device.text("Timeline"));
        // BACK with 10 settle rounds after it, that is two seconds of main-looper time, leaves the
        // view settings.
        device.keys("BACK", 10);

        // The bouquets' rows come with the data of the first start; a header's touches show its row.
        relaunch();
        device.tap(device.text("Favourites (TV)"));
        device.tap(device.text("Favourites (TV)"));
        device.tap(device.text("Open timeline"));
        assertEquals(TimelineActivity.class, device.front().getClass());
        // A touch on the first child of the timeline's main layout must keep the timeline in
        // front.
        device.tap(((ViewGroup) device.front().findViewById(R.id.mainLayout)).getChildAt(0));
        assertEquals(TimelineActivity.class, device.front().getClass());
        // A touch on the bar beside the bouquet's button opens the menu; its Close closes it.
        device.tap(device.front().findViewById(R.id.layoutTimelineHelp));
        device.tap(device.text("Close"));
        assertEquals(View.GONE, device.front().findViewById(R.id.layoutTimelineMenu).getVisibility());
        device.keys("BACK", 10);
        device.tap(device.text("Open channel list"));
        device.tap(device.text("Open channel list"));
        // The OK between the second header touch and the channel tap has to be cleared before the
        // channel name can be touched.
        device.tap(device.text("OK"));
        device.tap(device.text("1  Das Erste HD"));
        assertEquals(TVVideoActivity.class, device.front().getClass());
    }

    /**
     * Finishing alone only marks the activity; launch() pushes the new MainActivityTV and settles,
     * and settle destroys the finishing one since the stack then holds two.
     */
    private void relaunch() throws Exception {
        device.front().finish();
        device.launch();
        assertEquals(MainActivityTV.class, device.front().getClass());
    }
}
