/*
 * Searches in the background for now-playing events, services and movies matching a query, filling
 * one leanback row per source. onPostExecute replaces the fragment's rows with these three rows in
 * a fixed order. When a search was just started, it also posts SearchInputRunnable mode 1 to the
 * UI thread.
 */
package app.ui;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import app.epg2.AppController;
import app.locations.DataCursorMapper;
import app.locations.EpgNowNextMapper;
import app.locations.ServiceCursorMapper;
import app.model2.EpgEvent2;
import de.zenrotec.dreamepg.SearchFragment;
import de.zenrotec.dvbc.tv.player.R;

import java.util.ArrayList;

public final class SearchTask extends AsyncTask {
    public final SearchFragment fragment;
    public final SearchFragment searchFragment;
    public final String query;
    public final ListRow servicesRow;
    public final ListRow moviesRow;
    public final ListRow nowPlayingRow;

    /**
     * Rows are created up front with their headers and empty adapters, so doInBackground only
     * fills them. The now-playing and channel rows use a presenter built on the given activity,
     * and the movie row uses one built on the fragment's host activity.
     */
    public SearchTask(SearchFragment fragment, Activity activity, SearchFragment searchFragment, String query) {
        super();
        this.fragment = fragment;
        this.searchFragment = searchFragment;
        this.query = query;
        this.nowPlayingRow = new ListRow(new HeaderItem(fragment.getHostActivity().getString(R.string.tab_now)), new ArrayObjectAdapter(new de.zenrotec.dreamepg.leanback.CardPresenter2(activity)));
        this.servicesRow = new ListRow(new HeaderItem(fragment.getHostActivity().getString(R.string.search_results) + " " + fragment.getHostActivity().getString(R.string.pb_channels)), new ArrayObjectAdapter(new de.zenrotec.dreamepg.leanback.CardPresenter2(activity)));
        this.moviesRow = new ListRow(new HeaderItem(fragment.getHostActivity().getString(R.string.search_results) + " " + fragment.getHostActivity().getString(R.string.movies)), new ArrayObjectAdapter(new de.zenrotec.dreamepg.leanback.CardPresenter2(fragment.getHostActivity())));
    }

    @Override
    public final Object doInBackground(Object[] params) {
        try {
            SearchFragment fragment = this.fragment;
            String searchText = this.query;
            ArrayList arrayList = new ArrayList();

            Cursor cursor = AppController.getInstanceWithContext(fragment.getHostActivity()).database.getCursorEvents(searchText, null, true, true, false);
            try {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    // Events are mapped with the fixed "Radio" argument, and only those reporting
                    // isVisible are kept.
                    EpgEvent2 event = EpgNowNextMapper.mapNowNext(cursor, "Radio");
                    if (event.isVisible()) {
                        arrayList.add(event);
                    }
                }
            } finally {
                cursor.close();
            }
            AppController.log("Found " + arrayList + " now playing search results matching " + searchText, false, false, false);
            ((ArrayObjectAdapter) this.nowPlayingRow.getAdapter()).addAll(0, arrayList);
            // Clearing is safe because addAll has already copied the references into the adapter's
            // own list.
            arrayList.clear();

            Cursor serviceCursor = AppController.getInstanceWithContext(fragment.getHostActivity()).database.queryServices(searchText);
            try {
                for (serviceCursor.moveToFirst(); !serviceCursor.isAfterLast(); serviceCursor.moveToNext()) {
                    arrayList.add(ServiceCursorMapper.toServiceItem(serviceCursor));
                }
            } finally {
                serviceCursor.close();
            }
            AppController.log("Found " + arrayList + " service search results matching " + searchText, false, false, false);
            ((ArrayObjectAdapter) this.servicesRow.getAdapter()).addAll(0, arrayList);
            arrayList.clear();

            Cursor movieCursor = AppController.getInstanceWithContext(fragment.getHostActivity()).database.getCursorMovieSearch(searchText, null, true, 0);
            try {
                for (movieCursor.moveToFirst(); !movieCursor.isAfterLast(); movieCursor.moveToNext()) {
                    arrayList.add(DataCursorMapper.mapEpgEvent(movieCursor));
                }
            } finally {
                movieCursor.close();
            }
            AppController.log("Found " + arrayList + " movies search results matching " + searchText, false, false, false);
            ((ArrayObjectAdapter) this.moviesRow.getAdapter()).addAll(0, arrayList);
        } catch (Exception e) {
            AppController.logException("Exception", e);
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object obj) {
        SearchFragment searchFragment = this.searchFragment;
        // Clearing first makes a repeated search replace the old rows instead of adding more, and
        // empty rows are still added.
        searchFragment.rowsAdapter.clear();
        searchFragment.rowsAdapter.add(this.nowPlayingRow);
        searchFragment.rowsAdapter.add(this.servicesRow);
        searchFragment.rowsAdapter.add(this.moviesRow);
        // searchStarted is reset before posting, so the follow-up runs once per started search,
        // and a failure to post is only logged.
        if (this.searchFragment.searchStarted) {
            this.searchFragment.searchStarted = false;
            try {
                this.searchFragment.getHostActivity().runOnUiThread(new SearchInputRunnable(this.searchFragment, 1));
            } catch (Exception e) {
                AppController.logException("Hide keyboard error", e);
            }
        }
    }
}
