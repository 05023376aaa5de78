/*
 * Holds only the tag's name, which callers read and write directly.
 */
package app.model2;

/** A tag of recordings (e2tag). */
public class Tag {
    public String name;
}
