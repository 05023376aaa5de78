/*
 * Opens search through the home screen's search affordance and submits a query directly to the
 * SearchFragment. It then joins the toString of every result item to check that the channel is
 * found.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import org.junit.Test;

import de.zenrotec.dreamepg.SearchActivity;
import de.zenrotec.dreamepg.SearchFragment;
import de.zenrotec.dvbc.tv.player.R;

public class SearchTest extends JobTest {

    @Test
    public void searchFromTheHomeScreenFindsTheChannelsEvents() throws Exception {
        start();
        // The click on the title view's search view opens SearchActivity during the next settle.
        home().getTitleViewAdapter().getSearchAffordanceView().performClick();
        device.settle(10);
        assertEquals(SearchActivity.class, device.front().getClass());
        // The fragment is looked up by the search_fragment id in the front activity's framework
        // fragment manager.
        SearchFragment search = (SearchFragment) device.front().getFragmentManager().findFragmentById(R.id.search_fragment);
        search.onQueryTextSubmit("phoenix");
        device.settle(15);
        StringBuilder found = new StringBuilder();
        ObjectAdapter rows = search.getResultsAdapter();
        for (int r = 0; r < rows.size(); r++) {
            // Every results row is cast to ListRow; a row of another kind would fail the cast.
            ObjectAdapter items = ((ListRow) rows.get(r)).getAdapter();
            for (int i = 0; i < items.size(); i++) {
                found.append(items.get(i)).append('|');
            }
        }
        assertTrue(found.toString(), rows.size() > 0 && found.toString().contains("phoenix HD"));
    }
}
