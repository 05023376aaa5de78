/*
 * Leanback search fragment that is also its own SearchResultProvider, with rowsAdapter as the
 * results list. Query changes are debounced through searchHandler: each call removes the waiting
 * searchRunnable, stores pendingQuery and posts again. Typing waits 300 ms, while submitting posts
 * with no delay. Any running loadTask is cancelled when the view is destroyed.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.leanback.preference.R;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.SearchEditText;

import app.epg2.AppController;
import app.ui.SearchInputRunnable;
import app.ui.SearchItemClickListener;
import app.ui.SearchTask;

public class SearchFragment extends androidx.leanback.app.SearchFragment implements androidx.leanback.app.SearchFragment.SearchResultProvider {

    public ArrayObjectAdapter rowsAdapter;
    
    public String pendingQuery;
    public final Handler searchHandler = new Handler();
    public final SearchInputRunnable searchRunnable = new SearchInputRunnable(this, 0);
    public boolean searchStarted = false;
    public SearchTask loadTask;

    /**
     * When the fragment is detached, getActivity() is null, so the activity held by AppController
     * is returned instead.
     */
    public Activity getHostActivity() {
        if(getActivity() == null) {
            return AppController.getInstance().getActivity();
        }
        return getActivity();
    }

    public void loadQueryWithDelay(String query, long delay) {
		AppController.log(String.format("Load query with delay %s", query), false, false, false); //$NON-NLS-1$
        // Removing first means an empty or "nil" query also cancels a waiting search; for example,
        // typing "abc" and clearing it within 300 ms runs nothing.
        searchHandler.removeCallbacks(searchRunnable);
        if (TextUtils.isEmpty(query) || query.equals("nil")) { //$NON-NLS-1$
            return;
        }
        pendingQuery = query;

        searchHandler.postDelayed(searchRunnable, delay);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the provider is registered, because getResultsAdapter hands out this same
        // adapter.
        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        // Register this fragment as result provider
        setSearchResultProvider(this);
        setOnItemViewClickedListener(new SearchItemClickListener(this));
    }

    @Override
    public androidx.leanback.widget.ObjectAdapter getResultsAdapter() {
        return rowsAdapter;
    }

    /** Typing searches after a short pause. */
    @Override
    public boolean onQueryTextChange(String newQuery) {
        loadQueryWithDelay(newQuery, 300L);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Only a submit sets searchStarted; text changes leave it unchanged.
        searchStarted = true;
        loadQueryWithDelay(query, 0L);
        return true;
    }
    
    @Override
	public void onDestroyView() {
		if (loadTask != null) {
			// cancel(true) may interrupt the running task, and clearing the field stops a later
			// destroy from cancelling it again.
			loadTask.cancel(true);
			loadTask = null;
		}

		super.onDestroyView();
	}

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		try {
    		// Hides the voice-search orb; the IDs come from the imported leanback R, so the app's
    		// hint string needs its fully qualified R.
    		view.findViewById(R.id.lb_search_bar_speech_orb).setVisibility(View.GONE);
			SearchEditText input = view.findViewById(R.id.lb_search_text_editor);
	        input.setHint(de.zenrotec.dvbc.tv.player.R.string.search_tv_hint);
		} catch (Exception e) {
		}			
	}
}
