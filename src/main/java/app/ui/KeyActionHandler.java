/*
 * Dialog callback for TVVideoActivity that acts only on the positive button; the other three
 * callbacks do nothing. On confirm it releases the player and, unless a group is focused, stops
 * timeshift. It then either replays the key action given at construction or reloads the current
 * stream. Action codes 1 to 4 map to show controls, hide controls, zap to the given event and zap
 * to its current event; any other code forwards the stored key to onKeyDown.
 */
package app.ui;

import android.app.Dialog;
import android.view.KeyEvent;

import app.dialog.BasePlayerActivity;
import app.dialog.DialogCallback;
import app.model2.EpgEvent2;
import de.zenrotec.dreamepg.TVVideoActivity;

public final class KeyActionHandler implements DialogCallback {
    public final TVVideoActivity activity;
    public final int action;
    public final EpgEvent2 channel;
    public final KeyEvent event;
    public final int keyCode;

    public KeyActionHandler(TVVideoActivity activity, KeyEvent event, int keyCode, int action, EpgEvent2 channel) {
        this.activity = activity;
        this.event = event;
        this.keyCode = keyCode;
        this.action = action;
        this.channel = channel;
    }

    @Override // app.dialog.DialogCallback
    public final void onPositive(Dialog dialog) {
        // The player is released before any branch runs, so every branch below starts without an
        // active player.
        this.activity.releasePlayer();
        // Timeshift is kept alive only while a group has focus.
        if (!this.activity.focusedGroup) {
            TimeshiftManager.getInstance(this.activity).stopTimeshift();
        }
        if (this.event != null) {
            int i = this.keyCode;
            if (!BasePlayerActivity.isBackKey(i)) {
                if (BasePlayerActivity.isBackKey(i)) {
                    return;
                }
                int actionType = this.action;
                // Each action code ends the callback, so at most one of show, hide, zap or key
                // forwarding happens.
                if (actionType == 1) {
                    this.activity.showControls();
                    return;
                }
                if (actionType == 2) {
                    this.activity.hideControls();
                    return;
                }
                if (actionType == 3) {
                    this.activity.zapToEvent(this.channel, false);
                    return;
                }
                if (actionType == 4) {
                    this.activity.zapToCurrentEvent(this.channel);
                    return;
                }
                // Any action code outside 1 to 4 replays the original key press on the activity.
                this.activity.onKeyDown(this.keyCode, this.event);
                return;
            }
        }
        // No key to forward or back key pressed: restart the current stream
        this.activity.defaultVolumeApplied = false;
        // This path needs TVVideoActivity.currentEvent2 to be set; if it is null, the name and
        // position lookups below throw.
        TVVideoActivity tVVideoActivity = this.activity;
        // The stream URL follows the timeshiftRequested flag, so a timeshift session resumes as
        // timeshift.
        String streamUrl = TVVideoActivity.getStreamUrl(tVVideoActivity, tVVideoActivity.timeshiftRequested, false);
        EpgEvent2 epgEvent2 = TVVideoActivity.currentEvent2;
        this.activity.loadUrl(streamUrl, TVVideoActivity.currentEvent2.getName(), epgEvent2.isLive, TVVideoActivity.currentEvent2.position, TVVideoActivity.currentEvent2.hasArchive());
        // A zero delay means the reloaded stream is zapped to right away.
        this.activity.scheduleZap(0);
    }

    @Override // app.dialog.DialogCallback
    public final void onDismissed() {
    }

    @Override // app.dialog.DialogCallback
    public final void onNeutral() {
    }

    @Override // app.dialog.DialogCallback
    public final void onNegative(Dialog dialog) {
    }
}
