/*
 * Posts view changes for an overlay owner, usually on the UI thread. Action 0 gives two views the
 * owner's shared drawable as background. Any other action hides one view as INVISIBLE, which keeps
 * its layout space.
 */
package app.dialog;

import android.view.View;

public final class ViewUpdateRunnable implements Runnable {
    public final int action;
    public final OverlayOwner owner;

    public ViewUpdateRunnable(OverlayOwner overlayOwner, int i) {
        this.action = i;
        this.owner = overlayOwner;
    }

    @Override
    public final void run() {
        // The field is copied into a local, and the switch uses only that copy.
        final int action = this.action;
        final OverlayOwner overlayOwner = owner;
        switch (action) {
            case 0:
                // Both views get the same drawable instance, so any change to it later shows in
                // both.
                overlayOwner.root.findViewById(overlayOwner.firstViewId).setBackground(overlayOwner.drawable);
                overlayOwner.root.findViewById(overlayOwner.secondViewId).setBackground(overlayOwner.drawable);
                return;
            default:
                overlayOwner.root.findViewById(overlayOwner.hideViewId).setVisibility(View.INVISIBLE);
                return;
        }
    }
}
