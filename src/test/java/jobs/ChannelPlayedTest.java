package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.model2.EpgEvent2;
import de.zenrotec.dreamepg.TVVideoActivity;

public class ChannelPlayedTest extends JobTest {

    @Test
    public void channelCardPlaysTheChannelsStream() throws Exception {
        start().click(home(), card -> card instanceof EpgEvent2 && "ZDF HD".equals(((EpgEvent2) card).getServiceName()));
        device.settle(25);
        assertEquals(TVVideoActivity.class, device.front().getClass());
        assertTrue(device.receiver.streams.requested.toString(), device.receiver.streams.requested.contains("1:0:19:2B66:3F3:1:C00000:0:0:0:"));
    }
}
