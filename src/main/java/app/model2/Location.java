/*
 * Holds one recording folder path and whether it is enabled.
 */
package app.model2;

/** A recording folder of the receiver, as stored per profile. */
public class Location {
    public String path;
    public boolean enabled;
}
