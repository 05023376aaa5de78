/*
 * Plain mutable pair with public fields; both stay null until set.
 */
package app.common;

/** A key with its value, as a settings table row holds them. */
public class KeyValue {
    public String key;
    public String value;
}
