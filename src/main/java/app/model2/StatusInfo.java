/*
 * An immutable pair of the receiver's about data and its power state code, set once in the
 * constructor.
 */
package app.model2;

/** What the receiver reports about itself: its about data (null when it did not answer) and its power state. */
public class StatusInfo {
    public final Category2 about;
    public final int powerState;

    public StatusInfo(Category2 about, int powerState) {
        this.about = about;
        this.powerState = powerState;
    }
}
