/*
 * Launches with a recording folder chosen and runs action 4 from the details of the first ZDF HD
 * card. It then opens the active timer list and checks that its first timer is that event. Finally
 * it deletes the timer through the timer's action 3 and the confirm dialog, and checks that
 * AppController has no pending timers left.
 */
package jobs;

import static org.junit.Assert.assertEquals;

import androidx.leanback.widget.MultiActionsProvider;
import androidx.leanback.widget.ObjectAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.epg2.AppController;
import app.model2.EpgEvent2;
import app.model2.MenuItem2;
import app.model2.TimerRowItem;
import app.ui.FragmentNavigator;
import de.zenrotec.dreamepg.leanback.TimerBrowseFragment;
import launch.Device;

public class TimerListDeleteTest extends JobTest {

    @Test
    public void timerListedAmongTheActiveTimersIsDeletedAfterConfirming() throws Exception {
        device = new Device(true).recordingFolderChosen().launch();
        // This is the first card whose service is ZDF HD; its title is compared with the listed
        // timer later.
        EpgEvent2 event = (EpgEvent2) device.find(home(), card -> card instanceof EpgEvent2 && "ZDF HD".equals(((EpgEvent2) card).getServiceName()));
        detailsAction(event, 4);
        device.click(home(), card -> card instanceof MenuItem2 && "TIMERLIST_ACTIVE".equals(((MenuItem2) card).getKey()));
        device.settle(10);
        TimerBrowseFragment list = FragmentNavigator.getInstance().timerListFragment;
        TimerRowItem timer = null;
        ObjectAdapter rows = list.adapter;
        // Only the first TimerRowItem is kept and other rows are passed over; with none, timer
        // stays null and the title check throws.
        for (int i = 0; i < rows.size(); i++) {
            if (timer == null && rows.get(i) instanceof TimerRowItem) {
                timer = (TimerRowItem) rows.get(i);
            }
        }
        assertEquals(event.getTitle(), timer.event.getTitle());
        for (MultiActionsProvider.MultiAction action : timer.getActions()) {
            if (action.getId() == 3) {
                // onItemClicked is called directly with null views, as a click on that action
                // would call it.
                list.onItemClicked(null, action, null, timer);
            }
        }
        device.settle(5);
        // button1 is the confirm dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        device.settle(10);
        assertEquals(0, AppController.getInstanceWithContext(device.front()).getPendingTimers().size());
    }
}
