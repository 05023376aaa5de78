/*
 * One listener class serves two views, which are told apart by the kind fixed at construction.
 */
package app.eventdetail;

import android.view.View;

import app.epg2.AppController;

/** Kind 0, the sheet's handle: opens or closes the sheet. Kind 1, the event icon: edits its timer. */
public final class DetailClickListener implements View.OnClickListener {
    public final EventDetailFragment fragment;
    public final int kind;

    public DetailClickListener(EventDetailFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Any kind other than 0 takes the timer branch, not only kind 1.
        if (kind == 0) {
            AppController.getInstanceWithContext(fragment.getActivity()).runDeferred(null, "DETAIL_CLICKED");
        } else {
            // Passing false asks the editor for the event's existing timer, where the long press
            // passes true to add one.
            fragment.showTimerEditor(fragment.getActivity(), false, fragment.getTimerEvent());
        }
    }
}
