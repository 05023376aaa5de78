/*
 * Opens the timeline from its home card and checks the bouquet and channels the view keeps in
 * static fields. It then draws the screen so the events load, and records the channel column's
 * texts through a Canvas that captures drawText.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;

import app.model2.EpgEvent2;
import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.TimelineActivity;
import epg.timeline.EventFinder;

public class TimelineTest extends JobTest {

    @Test
    public void timelineCardShowsTheBouquetsChannelsWithTheirEvents() throws Exception {
        start().click(home(), card -> card instanceof EpgEvent2 && "TIMELINE#".equals(((EpgEvent2) card).getTag()));
        device.settle(25);
        assertEquals(TimelineActivity.class, device.front().getClass());
        assertEquals("Favourites (TV)", DreamTimelineTVView.selectedBouquet.getTitle());
        // The channel list is printed as the message when the count is not four.
        assertEquals(String.valueOf(DreamTimelineTVView.channels), 4, DreamTimelineTVView.channels.size());
        // The timeline loads the events of the time it draws.
        device.show("timeline");
        // Settling after the drawing lets the event loading for the drawn time span finish before
        // the first channel's events are checked.
        device.settle(15);
        EventFinder first = (EventFinder) DreamTimelineTVView.channels.get(0);
        assertEquals("Das Erste HD", first.name);
        assertTrue(first.events.size() > 0);
        // Where no picon is shown, the channel column names the channel.
        StringBuilder drawn = new StringBuilder();
        ((TimelineActivity) device.front()).timelineView.drawChannels(new Canvas(Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                drawn.append(text.subSequence(start, end)).append('|');
            }
        });
        assertTrue(drawn.toString(), drawn.indexOf("1:0:") < 0 && drawn.indexOf("Das Erste") >= 0);
    }
}
