/*
 * Opens the channel list from its home card and picks one channel's row. It then checks that the
 * player comes to the front and that the receiver gets a request for that channel's stream.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import androidx.leanback.widget.ObjectAdapter;

import app.model2.ChannelInfo;
import app.model2.EpgEvent2;
import app.ui.FragmentNavigator;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.leanback.ChannelListFragment;

public class ChannelListZapTest extends JobTest {

    @Test
    public void channelPickedFromTheChannelListPlays() throws Exception {
        start().click(home(), card -> card instanceof EpgEvent2 && "CHANNELLIST#".equals(((EpgEvent2) card).getTag()));
        device.settle(15);
        ChannelListFragment list = FragmentNavigator.getInstance().channelListFragment;
        ObjectAdapter rows = list.getAdapter();
        ChannelInfo zdf = null;
        // The loop has no break, so the last row whose name contains the channel name is used;
        // with no match, zdf stays null.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof ChannelInfo && ((ChannelInfo) rows.get(i)).name.contains("ZDF HD")) {
                zdf = (ChannelInfo) rows.get(i);
            }
        }
        // The row shows the event running now.
        assertTrue(zdf.linkedService.title, zdf.linkedService.isCurrent());
        // The click goes straight to onItemClicked with only the item; the other arguments are
        // null.
        list.onItemClicked(null, null, null, zdf);
        device.settle(25);
        assertEquals(TVVideoActivity.class, device.front().getClass());
        assertTrue(device.receiver.streams.requested.toString(), device.receiver.streams.requested.contains("1:0:19:2B66:3F3:1:C00000:0:0:0:"));
    }
}
