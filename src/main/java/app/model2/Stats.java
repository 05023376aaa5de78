package app.model2;

/**
 * Holds display settings: flags, width, height, and parallel name and size arrays.
 */
public final class Stats {
    public boolean enabled;
    public boolean visible;
    public int width;
    public String[] names;
    public Integer[] sizes;
    public int height;
}
