/*
 * Immutable bundle that one instance can serve for both actions, as VolumeFadeThread does.
 * ListLoaderContext passes 0 as hideViewId because it uses only action 0.
 */
package app.dialog;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Views of the player screen that a ViewUpdateRunnable changes: the two buttons that get drawable
 * back (action 0) and the view it hides (any other action).
 */
public final class OverlayOwner {
    public final View root;
    public final int firstViewId, secondViewId, hideViewId;
    public final Drawable drawable;

    public OverlayOwner(View root, int firstViewId, int secondViewId, Drawable drawable, int hideViewId) {
        this.root = root;
        this.firstViewId = firstViewId;
        this.secondViewId = secondViewId;
        this.drawable = drawable;
        this.hideViewId = hideViewId;
    }
}
