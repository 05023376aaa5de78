/*
 * Dialog callback for the HbbTV session dialogs: whatever the kind, only the positive button acts,
 * resetting the handler's web view, while dismiss, neutral and negative do nothing.
 */
package app.ui;

import android.app.Dialog;

import app.dialog.DialogCallback;

/**
 * Answer to an HbbTV session dialog (kind 0 the unsupported-device error, 2 the close question):
 * its positive button closes the session's page.
 */
public final class CoreWindow implements DialogCallback {
    public final HbbTvHandler handler;
    public final int kind;

    public CoreWindow(HbbTvHandler handler, int kind) {
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void onPositive(Dialog dialog) {
        handler.resetWebView();
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void onNeutral() {
    }

    @Override
    public void onNegative(Dialog dialog) {
    }
}
