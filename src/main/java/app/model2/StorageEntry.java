/*
 * Plain holder of one storage choice: its shown label, its path, and whether an estimate is to be
 * shown for it. The constructor sets all three, and callers may change them afterwards.
 */
package app.model2;

/** A storage of the device that recordings and timeshift files can go to. */
public class StorageEntry {
    public String path;
    public String label;
    public boolean showEstimate;

    public StorageEntry(String label, String path, boolean showEstimate) {
        this.label = label;
        this.path = path;
        this.showEstimate = showEstimate;
    }
}
