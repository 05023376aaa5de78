/*
 * Posted work for the search screen; mode picks one of two jobs. Mode 0 shows results and updates
 * the search bar and its focus. Any other mode clears the recognizing flag and restarts speech
 * recognition.
 */
package app.ui;

public final class SearchUpdateRunnable implements Runnable {

    public final int mode;

    public final SearchController searchFragment;

    public SearchUpdateRunnable(SearchController searchFragment, int mode) {
        this.mode = mode;
        this.searchFragment = searchFragment;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Swaps in resultsAdapter only if it isn't already shown and the rows fragment
                // either has an adapter now or there are results. An empty result set therefore
                // never replaces a null adapter.
                if (searchFragment.rowsFragment != null &&
                        searchFragment.rowsFragment.getAdapter() != searchFragment.resultsAdapter &&
                        (searchFragment.rowsFragment.getAdapter() != null ||
                                searchFragment.resultsAdapter.size() != 0)) {
                    searchFragment.rowsFragment.setAdapter(searchFragment.resultsAdapter);
                    searchFragment.rowsFragment.setSelectedPosition(0);
                }
                // Visibility is updated before the focus logic, which reads focusFlags.
                searchFragment.updateSearchBarVisibility();
                // set bit 0; refocus only when bit 1 is already set
                boolean showResults = ((searchFragment.focusFlags |= 1) & 2) != 0;
                if (showResults) {
                    searchFragment.updateFocus();
                }
                searchFragment.updateSearchBarNextFocusId();
                break;
            default:
                searchFragment.recognizing = false;
                searchFragment.speechRecognizer.startRecognition();
                break;
        }
    }
}
