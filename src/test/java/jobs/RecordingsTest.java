/*
 * Launches with the receiver's recordings included in the data update and plays one recording from
 * its card's details. It checks that a second start resumes after a jump, then deletes another
 * recording after confirming. action opens a recording's details from its EpgEvent2 card, saves
 * the texts and fires the matching action through the presenter's listener; recordings counts
 * movie cards on the home screen; leavePlayer presses BACK until the home activity is in front.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.model2.EpgEvent2;
import app.ui.FragmentNavigator;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.TVVideoActivity;
import launch.Device;

public class RecordingsTest extends JobTest {

    /**
     * This is the file path the ReceiverStandIn serves for this recording; the stream requests are
     * matched against it by prefix.
     */
    private static final String TATORT = "/hdd/movie/20261214 2015 - Das Erste HD - Tatort.ts";

    @Test
    public void recordingsAreListedPlayedResumedAndDeleted() throws Exception {
        // recordingsUpdated also sets the recording folder flags, so the home screen lists the
        // receiver's movies.
        device = new Device(true).recordingsUpdated().launch();
        assertEquals(2, recordings());

        // Played from its file: the player reads the recording's length from its end (a range).
        String details = action("Tatort", 0);
        // details holds the texts captured before the action was clicked, that is, those of the
        // details screen.
        assertTrue(details, details.contains("10 Minutes") && details.contains("1.00 GB"));
        assertEquals(TVVideoActivity.class, device.front().getClass());
        // Each requested stream is checked by prefix: the path followed by " bytes=" marks a
        // ranged request for this file.
        assertTrue(device.receiver.streams.requested.toString(), device.receiver.streams.requested.stream().anyMatch(r -> r.startsWith(TATORT + " bytes=")));
        // Five minutes on (key 9), then back to the home screen; the second start goes on from there.
        device.keys("9", 20);
        leavePlayer();
        action("Tatort", 0);
        // The position is read from the new front TVVideoActivity, so the second action must have
        // opened the player again.
        int seconds = ((TVVideoActivity) device.front()).player.getCurrentSeconds();
        // A limit of 240 s leaves a minute of slack below the five minutes skipped.
        assertTrue(String.valueOf(seconds), seconds >= 240);
        leavePlayer();

        action("Dokumentation", 8);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // button1 is the confirm dialog's positive button.
        confirm.findViewById(android.R.id.button1).performClick();
        device.settle(20);
        // After the deletion the ReceiverStandIn holds one movie, and the home screen then shows
        // one movie card.
        assertEquals(1, device.receiver.movies.size());
        assertEquals(1, recordings());
    }

    /** The recordings' cards on the home screen. */
    private int recordings() {
        // Counts the EpgEvent2 cards whose isMovie is true across all ListRows. Rows of other
        // kinds get a null adapter, which ends the inner loop at once.
        int count = 0;
        ObjectAdapter rows = home().getAdapter();
        for (int r = 0; r < rows.size(); r++) {
            ObjectAdapter cards = rows.get(r) instanceof ListRow ? ((ListRow) rows.get(r)).getAdapter() : null;
            for (int c = 0; cards != null && c < cards.size(); c++) {
                count += cards.get(c) instanceof EpgEvent2 && ((EpgEvent2) cards.get(c)).isMovie() ? 1 : 0;
            }
        }
        return count;
    }

    /** Opens a recording's details from its card and clicks one of its actions; returns the details' texts. */
    private String action(String title, long id) throws Exception {
        // Clicks the first movie card with exactly this title; a missing title throws
        // AssertionError from Device.
        device.click(home(), card -> card instanceof EpgEvent2 && ((EpgEvent2) card).isMovie() && title.equals(((EpgEvent2) card).title));
        device.settle(10);
        // The texts are taken after the details open and before the action, so they describe the
        // details and not the screen the action leads to.
        String details = device.texts().toString();
        // The first row of the details overlay is its DetailsOverviewRow, which holds the actions.
        ObjectAdapter rows = FragmentNavigator.getInstance().detailsOverlayFragment.getAdapter();
        DetailsOverviewRow row = (DetailsOverviewRow) rows.get(0);
        for (int i = 0; i < row.getActionsAdapter().size(); i++) {
            Action action = (Action) row.getActionsAdapter().get(i);
            // Every action with a matching id goes to the presenter's action listener, as a click
            // on it would. An id with no action clicks nothing.
            if (action.getId() == id) {
                ((FullWidthDetailsOverviewRowPresenter) rows.getPresenter(row)).getOnActionClickedListener().onActionClicked(action);
            }
        }
        device.settle(30);
        return details;
    }

    private void leavePlayer() throws Exception {
        // The loop presses BACK at most three times and stops as soon as MainActivityTV is in
        // front; the assert after settling fails if three presses were not enough.
        for (int i = 0; i < 3 && !(device.front() instanceof MainActivityTV); i++) {
            device.keys("BACK", 10);
        }
        device.settle(10);
        assertEquals(MainActivityTV.class, device.front().getClass());
    }
}
