/*
 * Holds one callback, fixed at construction, to run when the user confirms.
 */
package app.prefs;

/**
 * An action that waits for the user's confirmation in a message dialog.
 */
public final class PendingAction {
    public final Listener listener;

    public interface Listener {
        void onConfirm();
    }

    public PendingAction(Listener listener) {
        this.listener = listener;
    }
}
