/*
 * Relays dialog callbacks to an HbbTvHandler, with kind choosing what a dismissal does. The
 * neutral and negative buttons do nothing.
 */
package app.ui;

import android.app.Dialog;

import app.dialog.DialogCallback;

public final class DialogCallbackHandler implements DialogCallback {
    public final int kind;

    public final HbbTvHandler owner;

    public DialogCallbackHandler(HbbTvHandler owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onNeutral() {
    }

    @Override
    public final void onDismissed() {
        // Kinds 0 and 1 reset the owner's web view on dismissal.
        switch (kind) {
            case 0:
            case 1: {
                owner.resetWebView();
                break;
            }
            default: {
                // Any other kind leaves the web view alone and only clears the owner's
                // askReallyCloseDisplayed flag.
                owner.askReallyCloseDisplayed = false;
                break;
            }
        }
    }

    @Override
    public final void onNegative(Dialog dialog) {
    }

    @Override
    public final void onPositive(Dialog dialog) {
        // The positive button resets the web view for every kind.
        switch (kind) {
            case 0:
            case 1:
            default: {
                owner.resetWebView();
                break;
            }
        }
    }
}
