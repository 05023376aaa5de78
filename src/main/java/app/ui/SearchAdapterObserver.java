package app.ui;

import androidx.leanback.widget.ObjectAdapter;

public final class SearchAdapterObserver extends ObjectAdapter.DataObserver {

    public final SearchController searchFragment;

    public SearchAdapterObserver(SearchController searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public final void onChanged() {
        // repost the pending update so it runs once on the handler
        searchFragment.handler.removeCallbacks(searchFragment.updateRunnable);
        searchFragment.handler.post(searchFragment.updateRunnable);
    }
}
