/*
 * Turns a recording folder path into the label its list row shows, and reports the licence flag
 * for the UI.
 */
package app.ui;

import android.content.Context;

import app.epg2.AppController;
import de.zenrotec.dvbc.tv.player.R;

/**
 * Names a recording folder row by its last path element; the default recording folder gets its
 * own name.
 */
public final class ListNameResolver {
    private static ListNameResolver instance;

    /**
     * Creates the single instance on first use and returns that same object afterwards.
     */
    public static ListNameResolver getInstance() {
        if (instance == null)
            instance = new ListNameResolver();
        return instance;
    }

    public String resolveName(Context context, String path) {
        if (path == null)
            return "";
        // Exactly one trailing slash is dropped, so "/media/hdd/movie/series/" becomes
        // "/media/hdd/movie/series" before the two checks below.
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        // The movie directory has its trailing slash removed by the "/$" pattern, so it compares
        // equal whether or not it was stored with that slash.
        if (trimmed.equals(AppController.getInstanceWithContext(context).getMovieDir(false).replaceAll("/$", "")))
            return context.getString(R.string.location_default);
        // This takes the text after the last slash, so "/media/hdd/movie/series" gives "series"; a
        // path with no slash is returned whole, because lastIndexOf gives -1.
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    /** Whether the premium version is bought, as the licence check reports it. */
    public boolean getLicenseFlag() {
        return TimerHelper.isLicensed();
    }
}
