/*
 * Dialog callback for a consent question. The positive button writes hbbtv_consent as true into
 * the activity's profile preferences and then calls handler.setupWebView(). The negative button
 * calls handler.resetWebView(), and neutral or dismissal change nothing. The kind passed in is
 * stored but not read here.
 */
package android.support.v4.media;

import android.app.Activity;
import android.app.Dialog;

import app.dialog.DialogCallback;
import app.ui.HbbTvHandler;
import app.ui.ProfilePreferences;

/**
 * Answer to the HbbTV consent question (kind 25): yes stores the consent and sets up the page,
 * no closes the session.
 */
public final class Reminder implements DialogCallback {
    public final HbbTvHandler handler;
    public final Activity activity;
    public final int kind;

    public Reminder(HbbTvHandler handler, Activity activity, int kind) {
        this.handler = handler;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onPositive(Dialog dialog) {
        ProfilePreferences.getInstanceFor(activity).putBoolean("hbbtv_consent", true);
        handler.setupWebView();
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void onNeutral() {
    }

    @Override
    public void onNegative(Dialog dialog) {
        handler.resetWebView();
    }
}
