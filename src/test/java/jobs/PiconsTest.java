/*
 * Refreshes the picons from their settings screen and checks the result in three places. These are
 * the stored bitmap of a channel that has none, a home card's image and the first timeline
 * channel's bitmap. cardImage searches the view tree for the card.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import app.epg2.AppController;
import app.model2.EpgEvent2;
import app.model2.MenuItem2;
import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.TimelineActivity;
import de.zenrotec.dreamepg.leanback.ChannelCardView;
import epg.timeline.EventFinder;

public class PiconsTest extends JobTest {

    @Test
    public void piconRefreshStoresTheGuideServersPiconsForTheHomeCardsAndTheTimeline() throws Exception {
        start().click(home(), card -> card instanceof MenuItem2 && "SETTINGS_PICON".equals(((MenuItem2) card).getKey()));
        device.settle(8);
        settingsScreen().findPreference("buttonRefresh").performClick();
        // The refresh gets 30 settles before the stored picons are read.
        device.settle(30);
        AppController app = AppController.getInstanceWithContext(device.front());
        // phoenix HD has no picon on the server: its cards keep their placeholder.
        assertNull(app.getPiconBitmap("1:0:19:2B7A:3F3:1:C00000:0:0:0:", false, true));
        // BACK returns to the home screen, whose card is read next.
        device.keys("BACK", 20);

        Drawable image = cardImage(device.front().getWindow().getDecorView(), "tagesschau24 HD");
        // The card's image must be a bitmap 100 pixels wide.
        assertEquals(100, ((BitmapDrawable) image).getBitmap().getWidth());

        device.click(home(), card -> card instanceof EpgEvent2 && "TIMELINE#".equals(((EpgEvent2) card).getTag()));
        device.settle(25);
        assertEquals(TimelineActivity.class, device.front().getClass());
        // The timeline's first channel must have a stored picon under its channelKey.
        assertNotNull(app.getPiconBitmap(((EventFinder) DreamTimelineTVView.channels.get(0)).channelKey, false, false));
    }

    /** The main image of the first card whose texts name the channel. */
    private static Drawable cardImage(View view, String channel) {
        // A card matches when its title starts with the channel name. The search checks each
        // parent before its children, in index order, stops at the first match and returns null
        // when nothing matches.
        if (view instanceof ChannelCardView && String.valueOf(((ChannelCardView) view).getTitleText()).startsWith(channel)) {
            return ((ChannelCardView) view).getMainImage();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Drawable found = cardImage(((ViewGroup) view).getChildAt(i), channel);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
