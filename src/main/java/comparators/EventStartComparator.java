/*
 * A comparator for events by start time; the order value fixes the sort direction.
 */
package comparators;

import app.database.DatabaseHelper;
import app.model2.EpgEvent2;

import java.util.Comparator;

/** Orders events by their start: ascending for order 1, descending otherwise. */
public class EventStartComparator implements Comparator<EpgEvent2> {
    public final int order;

    public EventStartComparator(DatabaseHelper database, int order) {
        this.order = order;
    }

    @Override
    public int compare(EpgEvent2 a, EpgEvent2 b) {
        // Long.compare avoids the overflow that subtracting two millisecond values could cause.
        int result = Long.compare(a.getStartMillis(), b.getStartMillis());
        // The compare result is -1, 0 or 1, so negating it reverses the order safely; any order
        // other than 1, including 0, sorts descending.
        return order == 1 ? result : -result;
    }
}
