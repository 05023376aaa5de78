/*
 * A single static field, so every caller shares one selection.
 */
package app.list;

/** The selected column of the details' list; -1 when none is. */
public final class EventColumnIndexes {
    public static int selectedIndex = -1;
}
