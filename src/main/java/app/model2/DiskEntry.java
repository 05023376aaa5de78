/*
 * Holds a receiver disk's model, capacity and free space, all as text.
 */
package app.model2;

/** A hard disk of the receiver (e2hdd). */
public class DiskEntry {
    public String capacity;
    public String model;
    public String free;
}
