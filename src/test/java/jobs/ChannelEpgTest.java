package jobs;

import static org.junit.Assert.assertTrue;

import androidx.leanback.widget.ObjectAdapter;

import org.junit.Test;

import app.model2.ChannelInfo;
import app.model2.EpgEvent2;
import app.ui.FragmentNavigator;

public class ChannelEpgTest extends JobTest {

    @Test
    public void eventDetailsOpenTheProgrammeOfItsChannel() throws Exception {
        EpgEvent2 event = (EpgEvent2) start().find(home(), card -> card instanceof EpgEvent2 && "ZDF HD".equals(((EpgEvent2) card).getServiceName()));
        detailsAction(event, 16);
        StringBuilder programme = new StringBuilder();
        ObjectAdapter rows = FragmentNavigator.getInstance().channelEpgFragment.getAdapter();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof ChannelInfo) {
                programme.append(((ChannelInfo) rows.get(i)).description).append('|');
            }
        }
        assertTrue(programme.toString(), programme.toString().contains(event.nextEvent.getTitle()) && !programme.toString().contains("arte HD"));
    }
}
