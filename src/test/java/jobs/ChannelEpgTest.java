/*
 * Checks that a guide event's details lead to its own channel's programme, then drives the app's
 * DatabaseHelper directly against the same channel. The test takes the first ZDF HD card from the
 * home screen, collects the descriptions of the channel screen's ChannelInfo rows and expects the
 * next event's title but no other channel. It then saves the same one-event list twice and
 * compares the row counts of the events table for that channel. A last save of an empty list must
 * leave no transaction open.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import androidx.leanback.widget.ObjectAdapter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.database.DatabaseHelper;
import app.epg2.AppController;
import app.model2.ChannelInfo;
import app.model2.EpgEvent2;
import app.model2.Service2;
import app.ui.FragmentNavigator;
import app.ui.ProfilePreferences;

public class ChannelEpgTest extends JobTest {

    @Test
    public void eventDetailsOpenTheProgrammeOfItsChannel() throws Exception {
        EpgEvent2 event = (EpgEvent2) start().find(home(), card -> card instanceof EpgEvent2 && "ZDF HD".equals(((EpgEvent2) card).getServiceName()));
        detailsAction(event, 16);
        StringBuilder programme = new StringBuilder();
        ObjectAdapter rows = FragmentNavigator.getInstance().channelEpgFragment.getAdapter();
        // Every ChannelInfo row's description is joined with a '|' after each, so one contains
        // check covers all rows and the failure message shows them all.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof ChannelInfo) {
                programme.append(((ChannelInfo) rows.get(i)).description).append('|');
            }
        }
        // The message is the whole joined text, so a failure shows which programme the screen
        // held.
        assertTrue(programme.toString(), programme.toString().contains(event.nextEvent.getTitle()) && !programme.toString().contains("arte HD"));

        // A channel's programme loaded again replaces its stored rows, also when it holds one
        // event, and a save with nothing to keep ends its transaction.
        DatabaseHelper db = AppController.getInstanceWithContext(device.front()).database;
        Service2 station = AppController.getInstanceWithContext(device.front()).findChannel(null, event.getServiceRef());
        // The receiver's guide gives each event an id; a load saves its events by that id. The next
        // event is taken, as the current one may end during the test and leave the replaced rows.
        event.nextEvent.eventId = "1004";
        List<EpgEvent2> load = new ArrayList<>(Collections.singletonList(event.nextEvent));
        int profile = ProfilePreferences.getInstance().getActiveProfileIfOther();
        // The same list object goes to both saves, so the second save meets exactly the rows the
        // first one stored.
        db.saveEvents(load, station, profile, true, true, true, false);
        int stored = eventRows(db, station);
        db.saveEvents(load, station, profile, true, true, true, false);
        // Equal counts mean the second load replaced the event's rows; a count that grows by one
        // would mean each load adds a copy.
        assertEquals(stored, eventRows(db, station));
        // Profile -1 and a different set of flags from the loads above; the only thing checked is
        // that the database is out of its transaction afterwards.
        db.saveEvents(new ArrayList<>(), station, -1, true, false, false, true);
        assertFalse(db.getDatabase().inTransaction());
    }

    /**
     * Counts the rows of the events table for the station, keyed by its service reference with the
     * bouquet suffix taken off by DatabaseHelper.stripBouquetSuffix.
     */
    private static int eventRows(DatabaseHelper db, Service2 station) {
        try (Cursor count = db.getDatabase().rawQuery("SELECT COUNT(*) FROM events WHERE serviceref = ?", new String[]{DatabaseHelper.stripBouquetSuffix(station.getServiceRef())})) {
            // COUNT(*) always gives exactly one row, so moving to the first is enough;
            // try-with-resources closes the cursor even when the query fails.
            count.moveToFirst();
            return count.getInt(0);
        }
    }
}
