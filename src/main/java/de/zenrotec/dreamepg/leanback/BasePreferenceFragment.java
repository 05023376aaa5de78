/*
 * Passes each key event the rows grid intercepts to the BouquetRowsFragment.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

/**
 * Hands the rows' key events to the BouquetRowsFragment.
 */
public final class BasePreferenceFragment implements BaseGridView.OnKeyInterceptListener {
	public final BouquetRowsFragment fragment;

	public BasePreferenceFragment(BouquetRowsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onInterceptKeyEvent(KeyEvent event) {
		// Returning the fragment's answer means true stops the grid from handling the key itself.
		return fragment.handleKeyEvent(event);
	}
}
