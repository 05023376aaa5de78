/*
 * Passes each key event the leanback grid intercepts to MainBrowseFragment.handleKeyEvent; when
 * that returns true, the grid treats the key as consumed and does not handle it itself.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

/**
 * OnKeyInterceptListener for detecting key inputs.
 */
public final class BrowseKeyListener implements BaseGridView.OnKeyInterceptListener {

    public final MainBrowseFragment owner;

    public BrowseKeyListener(MainBrowseFragment fragment) {
        owner = fragment;
    }

    @Override
    public boolean onInterceptKeyEvent(KeyEvent event) {
        return owner.handleKeyEvent(event);
    }
}
