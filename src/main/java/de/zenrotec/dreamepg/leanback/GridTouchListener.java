/*
 * Forwards each touch event the leanback grid intercepts to TimerBrowseFragment.handleInputEvent;
 * a true result tells the grid the touch is consumed.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

public final class GridTouchListener implements BaseGridView.OnTouchInterceptListener {

    public final TimerBrowseFragment owner;

    public GridTouchListener(TimerBrowseFragment fragment) {
        owner = fragment;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return owner.handleInputEvent(event);
    }
}
