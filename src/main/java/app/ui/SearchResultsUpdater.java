/*
 * Syncs the SearchController with the search fragment's current rows adapter, moving the shared
 * observer to it, replaying any stored query, and then scheduling focus work.
 */
package app.ui;

import android.os.Handler;

import androidx.leanback.widget.ArrayObjectAdapter;

import de.zenrotec.dreamepg.SearchFragment;

public final class SearchResultsUpdater implements Runnable {
    public final SearchController owner;

    public SearchResultsUpdater(SearchController controller) {
        this.owner = controller;
    }

    @Override
    public final void run() {
        SearchController controller = this.owner;

        // Bail out if there is no results view.
        if (controller.resultsView == null) {
            return;
        }

        // Switch adapter reference
        ArrayObjectAdapter newAdapter = ((SearchFragment) controller.searchFragment).rowsAdapter;
        // Only a changed adapter reference triggers the swap, so repeated runs with the same
        // adapter skip straight to the focus update.
        if (newAdapter != controller.currentAdapter) {
            boolean wasNull = (controller.currentAdapter == null);
            ResultsAdapterObserver observer = controller.adapterObserver;

            // Unregister old adapter observer
            if (controller.currentAdapter != null) {
                // The observer is detached first so the old adapter stops sending change events to
                // the controller.
                controller.currentAdapter.unregisterObserver(observer);
                controller.currentAdapter = null;
            }

            controller.currentAdapter = newAdapter;
            if (newAdapter != null) {
                newAdapter.registerObserver(observer);
            }

            // Decide if we need to update the results view's adapter
            boolean shouldUpdate;
            // Coming from no adapter, the view is only given a new one that has rows, e.g. size 3
            // attaches but size 0 waits; replacing an existing adapter always attaches, even null.
            if (wasNull) {
                // Only update if the current adapter is non-null and not empty
                shouldUpdate = (controller.currentAdapter != null) &&
                               (controller.currentAdapter.size() != 0);
            } else {
                shouldUpdate = true;
            }

            if (shouldUpdate) {
                controller.resultsView.setAdapter(controller.currentAdapter);
            }

            // Handle pending query
            String pending = controller.pendingQuery;
            // The stored query is cleared before retrieveResults so it is replayed once.
            if (pending != null && controller.currentAdapter != null) {
                controller.pendingQuery = null;
                controller.retrieveResults(pending);
            }
        }

        // Update UI
        controller.updateSearchBarNextFocusId();

        if (controller.pendingUpdate) {
            Handler handler = controller.handler;
            SearchUpdateRunnable runnable = controller.updateRunnable;
            handler.removeCallbacks(runnable);
            // Removing first keeps at most one pending update, pushed 300 ms past the latest run.
            handler.postDelayed(runnable, 300L);
        } else {
            controller.updateFocus();
        }
    }
}
