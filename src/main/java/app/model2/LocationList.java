/*
 * Holds the receiver's recording folder paths. prepare normalizes each path to exactly one
 * trailing slash, drops duplicates and sorts the list, and publish then tells the screens through
 * AppController's deferred run. The static helpers format and compare single paths by the same
 * rule, so calling prepare before publish hands the screens a list in which each folder appears
 * once.
 */
package app.model2;

import android.content.Context;

import app.epg2.AppController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

/** The receiver's recording folders, each path with a trailing slash. */
public class LocationList {
    public ArrayList<String> locations = new ArrayList<>();

    /** The path with a trailing slash (withSlash) or without one. */
    public static String formatPath(String path, boolean withSlash) {
        if (path == null) {
            return null;
        }
        String p = path.trim();
        // Strips every trailing slash but keeps a lone "/" as the root, so "/media/hdd//" becomes
        // "/media/hdd".
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return withSlash && !p.endsWith("/") ? p + "/" : p;
    }

    /** Whether both paths name the same folder, with or without a trailing slash. */
    public static boolean containsPath(String a, String b) {
        return a != null && b != null && formatPath(a, true).equals(formatPath(b, true));
    }

    /** Each folder once, with its trailing slash, sorted. */
    public void prepare(Context context) {
        // The set drops paths that differ only in trailing slashes, and the sort that follows sets
        // the final order.
        LinkedHashSet<String> paths = new LinkedHashSet<>();
        for (String location : locations) {
            paths.add(formatPath(location, true));
        }
        locations = new ArrayList<>(paths);
        Collections.sort(locations);
    }

    /** Tells the screens that the folders are there. */
    public void publish(Context context) {
        AppController.getInstanceWithContext(context).runDeferred(this, "LOCATIONS_DATA_AVAILABLE");
    }
}
