/*
 * A node of the recording folder tree holding a path, a numeric id, selection flags and a child
 * list that is never replaced, only filled.
 */
package app.model2;

import java.util.ArrayList;

/**
 * A recording folder in the folder tree. id numbers the folders in tree order; the default recording folder
 * has id 0.
 */
public class LocationEntry {
    public String path;
    public int id;
    public boolean selected;
    public boolean supportFolder;
    public final ArrayList<LocationEntry> children = new ArrayList<>();

    public LocationEntry(String path) {
        this.path = path;
    }

    /** The folder's own name, the last part of its path. */
    public String getName() {
        // Strips the trailing slash first, so "/media/hdd/movie/" gives "movie"; a path without a
        // slash comes back whole.
        String p = LocationList.formatPath(path, false);
        return p.substring(p.lastIndexOf('/') + 1);
    }
}
