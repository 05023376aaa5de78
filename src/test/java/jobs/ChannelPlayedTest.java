/*
 * Plays a channel from its home card and checks the stream request. It then checks that the info
 * bar title is shown and not drawn over. inDrawingOrder lists shown views in tree order, and every
 * view after the title is tested against the title's on-screen rectangle.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.model2.EpgEvent2;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dvbc.tv.player.R;

public class ChannelPlayedTest extends JobTest {

    @Test
    public void channelCardPlaysTheChannelsStream() throws Exception {
        start().click(home(), card -> card instanceof EpgEvent2 && "ZDF HD".equals(((EpgEvent2) card).getServiceName()));
        device.settle(25);
        assertEquals(TVVideoActivity.class, device.front().getClass());
        assertTrue(device.receiver.streams.requested.toString(), device.receiver.streams.requested.contains("1:0:19:2B66:3F3:1:C00000:0:0:0:"));
        // The info bar shows the channel's event, readable: shown and drawn under no other view.
        device.show("played");
        TextView title = device.front().findViewById(R.id.textViewTitle);
        assertTrue(String.valueOf(title.getText()), title.isShown() && title.getText().toString().contains("ZDF HD"));
        Rect area = new Rect();
        title.getGlobalVisibleRect(area);
        List<View> drawn = new ArrayList<>();
        inDrawingOrder(device.front().getWindow().getDecorView(), drawn);
        for (View later : drawn.subList(drawn.indexOf(title) + 1, drawn.size())) {
            Rect other = new Rect();
            // A later view covers the title when its visible rectangle overlaps and it is either a
            // plain view or a group with a background. A group without a background draws nothing
            // of its own.
            boolean covers = later.getGlobalVisibleRect(other) && Rect.intersects(area, other) && (!(later instanceof ViewGroup) || later.getBackground() != null);
            assertTrue("covered by " + later, !covers || isAncestor(later, title));
        }
    }

    private static void inDrawingOrder(View view, List<View> drawn) {
        // A hidden view is dropped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        drawn.add(view);
        // Each parent is added before its children, and children in index order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            inDrawingOrder(((ViewGroup) view).getChildAt(i), drawn);
        }
    }

    private static boolean isAncestor(View view, View of) {
        // Walks up the parents until one is not a View, such as the root's parent.
        for (Object parent = of.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent == view) {
                return true;
            }
        }
        return false;
    }
}
