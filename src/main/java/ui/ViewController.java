package ui;

/**
 * Held by the player screen for the view it controls; the screen calls nothing on it.
 */
public final class ViewController {
}
