/*
 * Forwards search bar events to the SearchController, holding back queries typed before a search
 * fragment exists.
 */
package app.ui;

import androidx.leanback.widget.SearchBar;

import app.epg2.AppController;
import de.zenrotec.dreamepg.SearchFragment;

public final class SearchBarCallbacks implements SearchBar.SearchBarListener {
    public final SearchController owner;

    public SearchBarCallbacks(SearchController controller) {
        this.owner = controller;
    }

    @Override
    public final void onKeyboardDismiss(String query) {
        // Bit 0x2 of pendingFlags is set before focus moves to the results, both here and on
        // submit.
        owner.pendingFlags |= 0x2;
        owner.focusOnResults();
    }

    @Override
    public final void onSearchQueryChange(String query) {
        if (owner.searchFragment != null) {
            owner.retrieveResults(query);
        } else {
            // Kept until SearchResultsUpdater sees an adapter and replays it through
            // retrieveResults.
            owner.pendingQuery = query;
        }
    }

    @Override
    public final void onSearchQuerySubmit(String query) {
        owner.pendingFlags |= 0x2;
        owner.focusOnResults();
        Object fragment = owner.searchFragment;
        if (fragment != null) {
            SearchFragment searchFragment = (SearchFragment) fragment;
            AppController.log(String.format("Search Query Text Submit %s", query), false, false, false);
            searchFragment.searchStarted = true;
            // A delay of 0 loads the submitted query at once, after searchStarted is marked.
            searchFragment.loadQueryWithDelay(query, 0L);
        }
    }
}
