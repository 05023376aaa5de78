/*
 * Single static helper for a ViewPager.
 */
package app.pager;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** Pager helpers of the details screen. */
public final class PagerUtils {

    /** Stops the pager from following swipes; pages then change only when set. */
    @SuppressLint("ClickableViewAccessibility")
    public static void lockSwipe(ViewPager pager) {
        // Returning true consumes every touch event, so the pager's own swipe handling never
        // receives them.
        pager.setOnTouchListener((View view, android.view.MotionEvent event) -> true);
    }
}
