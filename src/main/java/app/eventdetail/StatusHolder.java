/*
 * A task that writes a captured title into the fragment's title strip and then clears the shared
 * waiting flag.
 */
package app.eventdetail;

import app.model2.EpgEvent2;

/** Shows the event's title in the details' title strip; state is 1 while a new event waits for it. */
public final class StatusHolder implements Runnable {
    /**
     * Because it is static, one flag is shared by every instance and every fragment.
     */
    public static int state;
    public final EventDetailFragment fragment;
    public final String title;
    public final EpgEvent2 event;

    public StatusHolder(EventDetailFragment fragment, String title, EpgEvent2 event) {
        this.fragment = fragment;
        this.title = title;
        this.event = event;
    }

    @Override
    public void run() {
        if (fragment.titleIndicator != null) {
            fragment.titleIndicator.setText(title);
        }
        // Cleared even when the strip is missing, so the flag drops whether or not the title was
        // shown.
        state = 0;
    }
}
