/*
 * Moves the detail screen to the service's following event when an arrow of a next kind is tapped.
 */
package app.eventdetail;

import android.view.View;

import app.model2.EpgEvent2;

/**
 * The details' arrows and their labels: kinds 0, 1, 4 and 5 show the next event of the service.
 * The previous-event kinds (2, 3, 6, 7) find none, as an event keeps only its successor.
 */
public final class ImportSuccessStep implements View.OnClickListener {
    public final EventDetailFragment fragment;
    public final EpgEvent2 event;
    public final int kind;

    public ImportSuccessStep(EventDetailFragment fragment, EpgEvent2 event, int kind) {
        this.fragment = fragment;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Any other kind, such as 2, leaves next false, so the click does nothing.
        boolean next = kind == 0 || kind == 1 || kind == 4 || kind == 5;
        if (next && event != null && event.nextEvent != null) {
            // Nothing happens without an event or a successor. The event is set before refreshView
            // so that the redraw shows it.
            fragment.setEvent(event.nextEvent);
            fragment.refreshView();
        }
    }
}
