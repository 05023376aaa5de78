/*
 * An immutable pair of a label and a point in time; date and time always hold the same Date.
 */
package app.model2;

import java.util.Date;

/** A point in time the EPG lists offer ("Now", prime time of a day). */
public class OverviewEntry {
    public final String title;
    public final Date date;
    public final Date time;

    public OverviewEntry(String title, Date date) {
        this.title = title;
        this.date = date;
        this.time = date;
    }
}
