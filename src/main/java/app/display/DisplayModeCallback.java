package app.display;

/**
 * Marks the screen that asked DisplayModeProvider for a mode switch.
 */
public interface DisplayModeCallback {
}
