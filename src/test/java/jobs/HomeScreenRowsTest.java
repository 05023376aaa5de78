/*
 * Starts the app and checks that its visible texts, joined with "|", include bouquet names, an
 * event title and a channel name.
 */
package jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HomeScreenRowsTest extends JobTest {

    @Test
    public void homeScreenShowsTheReceiversBouquetsChannelsAndEvents() throws Exception {
        String screen = String.join("|", start().texts());
        assertTrue(screen, screen.contains("Favourites (TV)") && screen.contains("News"));
        assertTrue(screen, screen.contains("Das Erste HD Film") && screen.contains("phoenix HD"));
    }
}
