/*
 * Keeps the cover's alpha tied to the vertical scroll offset, reading the cover view through the
 * fragment on every scroll change.
 */
package app.eventdetail;

import android.view.View;

/** Fades the cover out while the details scroll over it. */
public final class CoverScrollListener implements View.OnScrollChangeListener {
    public final EventDetailFragment fragment;

    public CoverScrollListener(EventDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The height check keeps the division away from a zero height. For example, height 400 and
        // scrollY 100 give alpha 0.75, while scrollY 500 gives -0.25, which is clamped to 0.
        if (fragment.coverView != null && fragment.coverView.getHeight() > 0) {
            fragment.coverView.setAlpha(Math.max(0f, 1f - scrollY / (float) fragment.coverView.getHeight()));
        }
    }
}
