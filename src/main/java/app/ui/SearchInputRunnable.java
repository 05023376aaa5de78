/*
 * Runs one deferred step for a SearchFragment, chosen by a fixed mode. The search step builds a
 * SearchTask from the host activity and pendingQuery, stores it in fragment.loadTask and runs it
 * on AppController's thread pool 0.
 */
package app.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import app.epg2.AppController;

import de.zenrotec.dreamepg.SearchFragment;

/**
 * Runnable for SearchFragment: mode 0 starts the search task, any other mode hides the soft keyboard.
 */
public final class SearchInputRunnable implements Runnable {

    public final int mode;
    public final SearchFragment fragment;

    public SearchInputRunnable(SearchFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                startSearch();
                break;
            default:
                hideKeyboard();
                break;
        }
    }

    /**
     * pendingQuery is read when run() executes, not when the runnable is built, so a later change
     * to the query is picked up.
     */
    private void startSearch() {
        fragment.loadTask = new SearchTask(fragment, fragment.getHostActivity(),
                fragment, fragment.pendingQuery);
        fragment.loadTask.executeOnExecutor(
                AppController.getInstanceWithContext(fragment.getHostActivity()).getThreadPool(0));
    }

    /**
     * Needs the fragment's view to exist, since its window token is passed to the input method
     * manager; getView() is null without one.
     */
    private void hideKeyboard() {
        ((InputMethodManager) fragment.getHostActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                fragment.getView().getWindowToken(), 0);
    }
}
