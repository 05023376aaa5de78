/*
 * Sends each touch event the grid intercepts to MainBrowseFragment.handleKeyEvent, the same method
 * the key listener uses; a true result consumes the touch.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

public final class BrowseTouchListener implements BaseGridView.OnTouchInterceptListener {

    public final MainBrowseFragment owner;

    public BrowseTouchListener(MainBrowseFragment fragment) {
        owner = fragment;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return owner.handleKeyEvent(event);
    }
}
