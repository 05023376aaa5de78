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
import app.ui.SearchController;
import app.ui.SearchInputRunnable;
import app.ui.SearchItemClickListener;
import app.ui.SearchResultProvider;
import app.ui.SearchTask;

/**
 * Search screen that also serves as its own result provider.
 */
public class SearchFragment extends SearchController implements SearchResultProvider {

    public ArrayObjectAdapter rowsAdapter;
    
    public String pendingQuery;
    public final Handler searchHandler = new Handler();
    public final SearchInputRunnable searchRunnable = new SearchInputRunnable(this, 0);
    public boolean searchStarted = false;
    public SearchTask loadTask;

    /**
     * Falls back to the controller's activity while the fragment is not attached.
     */
    public Activity getHostActivity() {
        if(getActivity() == null) {
            return AppController.getInstance().getActivity();
        }
        return getActivity();
    }

    /**
     * Debounces input. Each call drops the queued search, so only the last query within delay
     * milliseconds runs. Empty or "nil" queries only cancel.
     */
    public void loadQueryWithDelay(String query, long delay) {
		AppController.log(String.format("Load query with delay %s", query), false, false, false); //$NON-NLS-1$
        searchHandler.removeCallbacks(searchRunnable);
        if (TextUtils.isEmpty(query) || query.equals("nil")) { //$NON-NLS-1$
            return;
        }
        pendingQuery = query;

        searchHandler.postDelayed(searchRunnable, delay);
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
	    
	    try {
	    	SearchItemClickListener wClickListener = new SearchItemClickListener(this);
	        // Repeats the listener setup from onCreate, because rowsFragment may only exist by
	        // now. Failures are ignored.
	        if (wClickListener != itemClickListener) {
	            itemClickListener = wClickListener;
	            if (rowsFragment != null) {
	                rowsFragment.setOnItemViewClickedListener(wClickListener);
	            }
	        }
	    } catch (Exception e) {
	    	
	    }
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        // Register this fragment as result provider
        if (resultProvider != this) {
            resultProvider = this;
            // Removing before posting keeps at most one providerRunnable queued.
            handler.removeCallbacks(providerRunnable);
            handler.post(providerRunnable);
        }
        
	    SearchItemClickListener wClickListener = new SearchItemClickListener(this);
        if (wClickListener != itemClickListener) {
            itemClickListener = wClickListener;
            if (rowsFragment != null) {
                rowsFragment.setOnItemViewClickedListener(wClickListener);
            }
        }
    }
    
    @Override
	public void onDestroyView() {
		// Cancels the running search with interruption and drops the reference before the view is
		// torn down.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		super.onDestroyView();
	}

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		try {
    		// Hides the voice-search orb and sets the hint. If the leanback views are not found,
    		// the default search bar stays.
    		view.findViewById(R.id.lb_search_bar_speech_orb).setVisibility(View.GONE);
			SearchEditText input = view.findViewById(R.id.lb_search_text_editor);
	        input.setHint(de.zenrotec.dvbc.tv.player.R.string.search_tv_hint);
		} catch (Exception e) {
		}			
	}
}
