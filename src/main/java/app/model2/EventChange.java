/*
 * An immutable pair passed along when an event's timer state changes; timerEvent is whatever the
 * caller supplies, possibly null.
 */
package app.model2;

/** An event whose data changed (a timer was set or removed for it), with the timer's own event if any. */
public class EventChange {
    public final EpgEvent2 event;
    public final EpgEvent2 timerEvent;

    public EventChange(EpgEvent2 event, EpgEvent2 timerEvent) {
        this.event = event;
        this.timerEvent = timerEvent;
    }
}
