package app.model2;

/**
 * Holds a single mutable label string with no behaviour of its own.
 */
public final class Label {
    public String label;
}
