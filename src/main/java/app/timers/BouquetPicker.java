/*
 * Callback interface through which picker dialogs report the chosen bouquet, channel or recording
 * folder back to the editing screen, plus a helper for showing a folder.
 */
package app.timers;

import app.model2.Bouquet;
import app.model2.Service2;

/**
 * A screen that lets the user pick a bouquet and then a channel of it.
 */
public interface BouquetPicker {
    void selectService(Service2 service);

    void selectBouquet(Bouquet bouquet);

    /** The recording location picked in the folder tree. */
    void selectPath(String path);

    /** The last folder of a recording location, e.g. "/media/hdd/movie/News/" gives "News". */
    static String formatLocation(String location) {
        // Only one trailing slash is removed; a location with no slash is returned whole, and "/"
        // gives an empty string.
        String path = location.endsWith("/") ? location.substring(0, location.length() - 1) : location;
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
