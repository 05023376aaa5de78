/*
 * Turns every touch on a menu view into a deferred TIMELINE_ACTIVATE_MENU action on AppController.
 * Kind 0 casts the activity to TVVideoActivity and any other kind to TimelineActivity, only to get
 * the controller.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import app.epg2.AppController;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;

public final class MenuTouchListener implements View.OnTouchListener {
    public final int kind;

    public final android.app.Activity activity;

    public MenuTouchListener(android.app.Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            // No action check is made, so every touch event, whether down, move or up, requests
            // the action again.
            case 0: {
                AppController controller = AppController.getInstanceWithContext((TVVideoActivity) activity);
                controller.runDeferred(null, "TIMELINE_ACTIVATE_MENU");
                break;
            }
            default: {
                AppController controller = AppController.getInstanceWithContext((TimelineActivity) activity);
                controller.runDeferred(null, "TIMELINE_ACTIVATE_MENU");
                break;
            }
        }
        // Returning false leaves the touch unconsumed, so the view's own touch and click handling
        // still runs.
        return false;
    }
}
