/*
 * Plain record of a name and a tag, with an app id boxed so it can be null.
 */
package app.model;

public final class TaggedRecord {
    public String name;

    public String tag;

    public Integer appId;
}
