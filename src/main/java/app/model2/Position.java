package app.model2;

/**
 * Holds one mutable int position with no behaviour of its own.
 */
public final class Position {
    public int position;
}
