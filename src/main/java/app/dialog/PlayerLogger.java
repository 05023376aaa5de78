/*
 * onComplete and onTeletextPageLoaded have empty defaults, so an implementer overrides only what
 * it needs. The other six methods must be implemented.
 */
package app.dialog;

/**
 * Receives what a playback engine reports: its events, the saved position as a fraction, and its
 * messages. log is only called while isEnabled is true.
 */
public interface PlayerLogger {
    void onEvent(PlayerEvent event);

    void onProgress(float position);

    void info(String message);

    void error(String message);

    boolean isEnabled();

    void log(String message);

    default void onComplete() {
    }

    /** A teletext page has been received completely. */
    default void onTeletextPageLoaded(int page) {
    }
}
