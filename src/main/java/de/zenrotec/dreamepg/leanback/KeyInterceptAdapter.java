/*
 * Routes every key event seen by a leanback grid to the timer browse fragment. A true result from
 * handleInputEvent tells the grid the key was consumed.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

public final class KeyInterceptAdapter implements BaseGridView.OnKeyInterceptListener {

    public final TimerBrowseFragment target;

    public KeyInterceptAdapter(final TimerBrowseFragment target) {
        this.target = target;
    }

    @Override
    public boolean onInterceptKeyEvent(final KeyEvent event) {
        return this.target.handleInputEvent(event);
    }

}
