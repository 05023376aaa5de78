/*
 * Before-offset variant of OffsetClickListener: its OK and none answers are delivered as cases 24
 * and 23.
 */
package app.timers;

import de.zenrotec.dvbc.tv.player.R;

/**
 * Asks for the minutes a timer starts before its event, or for none.
 */
public final class ListRefresher extends OffsetClickListener {
    public ListRefresher(TimerEditFragment editFragment) {
        super(editFragment, R.string.autotimer_offset_before, R.string.autotimer_no_offset_before, 24, 23);
    }
}
