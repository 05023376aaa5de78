/*
 * Only carries the host and the delay, and has no behaviour of its own.
 */
package app.dialog;

/** Hides the subtitle line once delay ms passed since it was last shown (TaskRunnable 25). */
public final class SubtitleHider {
    public final SubtitleHost owner;
    public final long delay;

    public SubtitleHider(SubtitleHost owner, long delay) {
        this.owner = owner;
        this.delay = delay;
    }
}
