/*
 * Immutable pair whose references are final and set once by the constructor, so a receiver can
 * compare the earlier and current timer.
 */
package app.model2;

/** A timer that was added, changed or removed, with its state before (null for a new timer). */
public class TimerStateEvent {
    public final EpgEvent2 oldTimer;
    public final EpgEvent2 timer;

    public TimerStateEvent(EpgEvent2 oldTimer, EpgEvent2 timer) {
        this.oldTimer = oldTimer;
        this.timer = timer;
    }
}
