package app.model2;

/**
 * Fixed defaults set in the constructor: a 4096 buffer size, enabled, and no sort key.
 */
public final class Defaults {
    public final int bufferSize;
    public final boolean enabled;
    public final Comparable sortKey;

    public Defaults() {
        bufferSize = 4096;
        enabled = true;
        sortKey = null;
    }
}
