package app.dialog;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The playlist an engine is resolving: its entries, the one in use, and whether a playable entry
 * was found.
 */
public final class M3uLoadState {
    public AbstractPlaybackEngine engine;
    public ArrayList<PlaylistEntry> entries = new ArrayList<>();
    public int index;
    public boolean resolved;

    /**
     * Opens a playlist from a file:// or an HTTP URL; a login in the URL is sent as Basic
     * authorization. Returns null when the server does not answer 200.
     */
    public final BufferedInputStream openStream(String url) throws Exception {
        if (url.startsWith("file://")) {
            return new BufferedInputStream(new FileInputStream(url.substring(7)));
        }
        URL address = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) address.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (address.getUserInfo() != null) {
            // The user info, user:password, is Base64-encoded with NO_WRAP so the header value
            // stays on one line.
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(address.getUserInfo().getBytes(), Base64.NO_WRAP));
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            return null;
        }
        return new BufferedInputStream(connection.getInputStream());
    }
}
