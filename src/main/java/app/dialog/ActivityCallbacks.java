package app.dialog;

/**
 * Marks what CastManager keeps in its listeners: the screens and the VLC engine that follow the
 * cast state.
 */
public interface ActivityCallbacks {
}
