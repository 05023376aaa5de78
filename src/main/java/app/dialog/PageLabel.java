/*
 * Immutable pair of an integer code and a display label.
 */
package app.dialog;

public final class PageLabel
{
    public final int code;
    public final String label;

    public PageLabel(int code, String label)
    {
        this.code = code;
        this.label = label;
    }
}
