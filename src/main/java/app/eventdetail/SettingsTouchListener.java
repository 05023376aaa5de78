/*
 * Feeds every touch on the details to the fragment's gesture detector, which must exist before the
 * first touch arrives.
 */
package app.eventdetail;

import android.view.MotionEvent;
import android.view.View;

/** Hands the details' touches to the fragment's gesture detector; the scroll view still scrolls. */
public final class SettingsTouchListener implements View.OnTouchListener {
    public final EventDetailFragment fragment;

    public SettingsTouchListener(EventDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        fragment.gestureDetector.onTouchEvent(event);
        // False leaves the event unconsumed, so Android passes it on to the view's own handling.
        return false;
    }
}
