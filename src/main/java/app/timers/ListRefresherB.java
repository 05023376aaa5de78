/*
 * After-offset variant of OffsetClickListener: its OK and none answers are delivered as cases 25
 * and 24.
 */
package app.timers;

import de.zenrotec.dvbc.tv.player.R;

/**
 * Asks for the minutes a timer ends after its event, or for none.
 */
public final class ListRefresherB extends OffsetClickListener {
    public ListRefresherB(TimerEditFragment editFragment) {
        super(editFragment, R.string.autotimer_offset_after, R.string.autotimer_no_offset_after, 25, 24);
    }
}
