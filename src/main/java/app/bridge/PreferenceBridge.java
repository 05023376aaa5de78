/*
 * Queues downloads and starts the service that works through them. addUrl names each file by a
 * random UUID under the download folder, stores the row in AppController's database and calls
 * close to start FetchDownloadServiceTV. check and open restart the service only when rows in
 * state 0 or 1 remain. setCurrentProgram sets matching rows to 3 and passes each to runDeferred.
 * All calls share one instance built on the application context.
 */
package app.bridge;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.UUID;

import app.epg2.AppController;
import app.model2.FileInfo;
import de.zenrotec.dreamepg.FetchDownloadServiceTV;

/**
 * The queue of downloads to this device: it names the files, adds URLs to the downloads table and
 * starts the download service, which works through the rows in state 0 and 1.
 */
public final class PreferenceBridge {
    private static PreferenceBridge instance;
    public final Context context;

    private PreferenceBridge(Context context) {
        this.context = context;
    }

    public static PreferenceBridge getInstance(Context context) {
        // The application context is stored, not the caller's, and the first caller fixes it for
        // every later call.
        if (instance == null)
            instance = new PreferenceBridge(context.getApplicationContext());
        return instance;
    }

    /** The folder downloads are written to, with a trailing slash. */
    public String getBasePath() {
        String dir = AppController.getInstanceWithContext(context).getDownloadPath();
        // addUrl appends the file name directly after this, so the slash is needed: "/sdcard/dl"
        // gives "/sdcard/dl/".
        return dir.endsWith("/") ? dir : dir + "/";
    }

    /** The extension of the URL's file name, ".ts" for streams without one. */
    public static String getFileExtension(String url) {
        if (url == null)
            return ".ts";
        String name = url.replaceAll("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 && name.length() - dot <= 5 ? name.substring(dot) : ".ts";
    }

    /** Starts the download service for what was queued. */
    public void close() {
        AppController.getInstanceWithContext(context).startServiceSafely(context, new Intent(context, FetchDownloadServiceTV.class));
    }

    /** Resumes downloads that are still queued or were running when the app stopped. */
    public void check() {
        if (!AppController.getInstanceWithContext(context).database.loadDownloads(Arrays.asList(0, 1)).isEmpty())
            close();
    }

    /** Before a program plays, its pending download (if any) is started. */
    public void open(String serviceRef) {
        check();
    }

    /** Queues the file behind a URL under the given title. */
    public void addUrl(String url, String name) {
        // The UUID is both the row id and the file name, so two downloads with the same title
        // never write to the same file.
        String id = UUID.randomUUID().toString();
        FileInfo download = new FileInfo(id, name, url, getBasePath() + id + getFileExtension(url), null, name);
        AppController.getInstanceWithContext(context).database.addDownload(download);
        close();
    }

    /** Stops the running download of the program: its row leaves the queue (state 3). */
    public void setCurrentProgram(String serviceRef) {
        for (FileInfo download : AppController.getInstanceWithContext(context).database.loadDownloads(Arrays.asList(0, 1))) {
            // A null serviceRef matches no row. The match is against the row's extension field.
            if (serviceRef != null && serviceRef.equals(download.extension)) {
                download.priority = 3;
                AppController.getInstanceWithContext(context).database.updateDownload(download);
                AppController.getInstanceWithContext(context).runDeferred(download, "DOWNLOAD_CHECK_STATUS");
            }
        }
    }
}
