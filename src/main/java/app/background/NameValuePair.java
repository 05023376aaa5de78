/*
 * Mutable pair of name and value strings; both constructors leave them null, and the int argument
 * is ignored.
 */
package app.background;

public final class NameValuePair {
    public String name;
    public String value;

    public NameValuePair() {
    }

    public NameValuePair(int i) {
    }
}
