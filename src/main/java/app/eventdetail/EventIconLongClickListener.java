/*
 * A long press opens the timer editor in its add mode with the fragment's current timer event.
 */
package app.eventdetail;

import android.view.View;

/** A long press on the event icon adds a new timer for the event. */
public final class EventIconLongClickListener implements View.OnLongClickListener {
    public final EventDetailFragment fragment;

    public EventIconLongClickListener(EventDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View view) {
        fragment.showTimerEditor(fragment.getActivity(), true, fragment.getTimerEvent());
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
