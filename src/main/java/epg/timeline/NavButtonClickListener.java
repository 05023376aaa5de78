/*
 * Turns the timeline's two navigation image buttons into deferred app events through
 * AppController.runDeferred with a null first argument. Action 0 posts TIMELINE_BQS_CLICKED and
 * any other action posts TIMELINE_CAL_CLICKED.
 */
package epg.timeline;

import android.view.View;

import app.epg2.AppController;

public final class NavButtonClickListener implements View.OnClickListener {
    public final int action;
    public final TimelineFragment fragment;

    public NavButtonClickListener(TimelineFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                AppController.getInstanceWithContext(null).runDeferred(null, "TIMELINE_BQS_CLICKED");
                return;
            default:
                AppController.getInstanceWithContext(null).runDeferred(null, "TIMELINE_CAL_CLICKED");
                return;
        }
    }
}
