/*
 * Turns gesture callbacks into calls on the guide view chosen by mode. Single taps, double taps
 * and long presses all go through tap with two flags. Flings go to their own static helpers, and
 * only modes 2 and 5 have one. Any other mode leaves the event unhandled.
 */
package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.eventdetail.EventDetailFragment;
import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;

/**
 * Taps, long presses, double taps and flings on the guide views: 2 the player's timeline, 4 the
 * magazine and 5 the timeline. A double tap opens the full details; a fling scrolls on.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * It must be of the class its mode expects, or the cast in tap or onFling throws
     * ClassCastException.
     */
    public final Object view;
    public final int mode;

    public GestureListener(Object view, int mode) {
        this.view = view;
        this.mode = mode;
    }

    public GestureListener(EventDetailFragment fragment) {
        // Mode 0 has no branch, so taps and flings on the details fragment return false.
        this(fragment, 0);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Returning true reports the down event as used, so the detector goes on to deliver taps,
        // long presses and flings.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return tap(event, false, false);
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return tap(event, false, true);
    }

    @Override
    public void onLongPress(MotionEvent event) {
        tap(event, true, false);
    }

    /**
     * Passes the touch point in view coordinates. A single tap sends both flags false, a double
     * tap sets details, and a long press sets longPress.
     */
    private boolean tap(MotionEvent event, boolean longPress, boolean details) {
        switch (mode) {
            case 2:
                DreamTimelineTVView.handleTap((DreamTimelineTVView) view, event.getX(), event.getY(), longPress, details);
                return true;
            case 4:
                DreamMagazineView.handleTap((DreamMagazineView) view, event.getX(), event.getY(), longPress, details);
                return true;
            case 5:
                DreamTimelineView.clickHandler((DreamTimelineView) view, event.getX(), event.getY(), longPress, details);
                return true;
            default:
                // A long press ignores this result, since onLongPress returns nothing.
                return false;
        }
    }

    @Override
    public boolean onFling(MotionEvent first, MotionEvent last, float velocityX, float velocityY) {
        // Velocities arrive in pixels per second and are cut to int; the magazine, mode 4, does
        // not scroll on a fling.
        if (mode == 2) {
            DreamTimelineTVView.startFling((DreamTimelineTVView) view, (int) velocityX, (int) velocityY);
            return true;
        }
        if (mode == 5) {
            DreamTimelineView.flingView((DreamTimelineView) view, (int) velocityX, (int) velocityY);
            return true;
        }
        return false;
    }
}
