/*
 * Checks that the home row lists two portal entries, then opens one, accepts the consent dialog
 * and checks the page loaded into the web view.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import app.model2.HbbtvEntry;
import de.zenrotec.dreamepg.HbbTVActivity;
import de.zenrotec.dvbc.tv.player.R;

public class HbbtvTest extends JobTest {

    @Test
    public void theHbbtvRowListsTheServersPortalsAndTheFreeOneOpens() throws Exception {
        start();
        // The first portal is only looked up; the second is clicked.
        device.find(home(), card -> card instanceof HbbtvEntry && "ZDF Portal".equals(((HbbtvEntry) card).title));
        device.click(home(), card -> card instanceof HbbtvEntry && "ARD Portal".equals(((HbbtvEntry) card).title));
        device.settle(10);
        assertEquals(HbbTVActivity.class, device.front().getClass());
        // The user agrees to HbbTV content.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        device.settle(10);
        // The page is fetched and shown in the web view.
        String page = Shadows.shadowOf((WebView) device.front().findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("HbbTV page 1.html"));
    }
}
