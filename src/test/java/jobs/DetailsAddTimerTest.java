package jobs;

import static org.junit.Assert.assertEquals;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.ObjectAdapter;

import org.junit.Test;

import java.util.List;

import app.epg2.AppController;
import app.model2.EpgEvent2;
import app.timers.TimerItem;
import app.ui.FragmentNavigator;
import de.zenrotec.dreamepg.leanback.ProgramDetailsFragment;
import de.zenrotec.dvbc.tv.player.R;
import launch.Device;

public class DetailsAddTimerTest extends JobTest {

    @Test
    public void recordActionInAnEventsDetailsStoresATimerForItsChannel() throws Exception {
        device = new Device(true).recordingFolderChosen().launch();
        EpgEvent2 event = (EpgEvent2) device.find(home(), card -> card instanceof EpgEvent2 && "ZDF HD".equals(((EpgEvent2) card).getServiceName()));
        FragmentNavigator.getInstance().showDetailsOverlay(device.front(), R.id.main_frame, event, true);
        device.settle(10);
        ProgramDetailsFragment details = FragmentNavigator.getInstance().detailsOverlayFragment;
        ObjectAdapter rows = details.getAdapter();
        DetailsOverviewRow row = (DetailsOverviewRow) rows.get(0);
        ObjectAdapter actions = row.getActionsAdapter();
        for (int i = 0; i < actions.size(); i++) {
            if (((Action) actions.get(i)).getId() == 4) {
                ((FullWidthDetailsOverviewRowPresenter) rows.getPresenter(row)).getOnActionClickedListener().onActionClicked((Action) actions.get(i));
            }
        }
        device.settle(10);
        // The app records on the device: the timer is stored with its channel, for its recording alarm.
        List<TimerItem> timers = AppController.getInstanceWithContext(device.front()).getPendingTimers();
        assertEquals(1, timers.size());
        assertEquals(event.getTitle(), timers.get(0).title);
        assertEquals("1:0:19:2B66:3F3:1:C00000:0:0:0:", timers.get(0).daysSpec);
    }
}
