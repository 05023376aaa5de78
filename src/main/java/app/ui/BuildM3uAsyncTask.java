/*
 * Runs one of two background jobs on an AsyncTask, chosen by mode. In mode 0, set by the
 * downloader constructor, the background step polls every 500 ms until a segment file appears or
 * the downloader is cancelled. The main-thread step then fires the given deferred event or cancels
 * the downloader. In mode 1 it reads an M3U playlist, follows nested playlists to a first playable
 * entry and hands that entry to the playback engine. The four generic fields hold different types
 * in each mode, and buildPlaylist leaves its outcome in result for notifyResult to read once
 * doInBackground has returned.
 */
package app.ui;

import android.os.AsyncTask;

import app.dialog.AbstractPlaybackEngine;
import app.dialog.M3uLoadState;
import app.dialog.M3uParser;
import app.dialog.PlayerEvent;
import app.dialog.PlaylistEntry;
import app.epg2.AppController;

import java.io.BufferedInputStream;
import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public final class BuildM3uAsyncTask extends AsyncTask<Void, Void, Object> {
    /**
     * In mode 0 this is the event name to fire on success, a String that may be null; in mode 1 it
     * is the M3uLoadState that receives the parsed entries.
     */
    public final Object target;
    /**
     * Holds the VlcDownloadBase in mode 0 or the AbstractPlaybackEngine in mode 1; the casts in
     * both methods rely on mode matching what is stored here.
     */
    public final Object task;
    /**
     * Holds the segment file name in mode 0 and the fallback entry title in mode 1.
     */
    public final String tsFile;
    /**
     * Holds the directory to watch in mode 0 and the playlist URL or service string in mode 1.
     */
    public final String tsPath;
    /**
     * 0 means watch for a file and 1 means build a playlist; only the four-argument engine
     * constructor sets 1.
     */
    public int mode = 0;

    /**
     * Builds the same task as the four-argument engine constructor; variant is not stored.
     */
    public BuildM3uAsyncTask(AbstractPlaybackEngine controller, M3uLoadState M3uUtil, String M3uUrl, String backupTitle, int variant) {
        this(controller, M3uUtil, M3uUrl, backupTitle);
    }

    public BuildM3uAsyncTask(VlcDownloadBase downloadUtil, String downloadDir, String tsFile, String successEventName) {
        super();
        this.task = downloadUtil;
        this.tsPath = downloadDir;
        this.tsFile = tsFile;
        this.target = successEventName;
    }

    public BuildM3uAsyncTask(AbstractPlaybackEngine controller, M3uLoadState M3uUtil, String M3uUrl, String backupTitle) {
        super();
        this.task =  controller;
        this.target =  M3uUtil;
        this.tsPath = M3uUrl;
        this.tsFile =  backupTitle;
        mode = 1;
    }

    /**
     * Holds a File in mode 0 and a PlaylistEntry (or null) in mode 1. It is written on the worker
     * thread and read by notifyResult after doInBackground returns.
     */
    public Object result;

    public final void buildPlaylist() {
        switch (mode) {
            case 0:
                File path = new File(tsPath);
                result = new File(path, tsFile);
                // Cancellation is checked first, so a cancelled downloader ends the wait even if
                // the file never appears; an InterruptedException is swallowed and polling goes
                // on.
                while (!((VlcDownloadBase) task).isCancelled() && !((File) result).exists()) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ignored) {
                    }
                }
                break;
            default:
                AbstractPlaybackEngine controller = (AbstractPlaybackEngine) task;
                controller.logDebug("M3U: Build list for " + tsPath);
                M3uLoadState obj = (M3uLoadState) target;
                // Resets the shared load state before parsing: entries are cleared and index goes
                // back to 0, so nothing from an earlier build carries over.
                obj.engine = controller;
                obj.index = 0;
                controller.logInfo("Decoding M3U: " + tsPath);
                obj.entries.clear();
                // This local shadows the result field and is copied into the field only at the
                // end.
                PlaylistEntry result = null;
                String buildUrl = tsPath;
                // Only strings that look like stream URLs or embed one are decoded; anything else
                // is used exactly as given.
                boolean isIptvUrl = (buildUrl != null && (buildUrl.startsWith("4097") || buildUrl.startsWith("http") || buildUrl.startsWith("rts") ||
                        buildUrl.startsWith("udp") || buildUrl.startsWith("rtm") || buildUrl.contains(":http") || buildUrl.contains(":rts")));
                if (isIptvUrl) {
                    try {
                        if (buildUrl != null) {
                            if (buildUrl.startsWith("4097")) {
                                // drop the 23-character service reference prefix
                                buildUrl = URLDecoder.decode(buildUrl.substring(23), "UTF-8");
                            } else {
                                buildUrl = URLDecoder.decode(buildUrl, "UTF-8");
                            }
                            if (buildUrl.contains(":http")) {
                                buildUrl = buildUrl.substring(buildUrl.indexOf(":http") + 1);
                            } else if (buildUrl.contains(":rts")) {
                                buildUrl = buildUrl.substring(buildUrl.indexOf(":rts") + 1);
                            }
                            if (buildUrl.contains(".ts:")) {
                                buildUrl = buildUrl.substring(0, buildUrl.lastIndexOf(".ts:") + 3);
                            }
                        }
                    } catch (Exception ex) {
                        // On a decode error buildUrl keeps whatever form it had reached, and the
                        // build continues with it.
                        obj.engine.logInfo("getIPTVURL Error" + ex.getMessage());
                    }
                }
                String M3uUrl = buildUrl;
                if (M3uUrl.toLowerCase().contains(".m3u") && M3uUrl.lastIndexOf(":") > M3uUrl.toLowerCase().lastIndexOf(".m3u")) {
                    M3uUrl = M3uUrl.substring(0, M3uUrl.lastIndexOf(":"));
                }
                BufferedInputStream stream = null;
                String titleSafe = tsFile;
                boolean listBuilt = false;
                try {
                    // An exception here skips the lookup and leaves a single entry made from the
                    // title and URL. A null stream instead counts as built but bumps index to 1
                    // with entries empty, so the lookup finds nothing and the fallback entry is
                    // used.
                    stream = obj.openStream(M3uUrl);
                    if (stream != null) {
                        M3uParser parser = new M3uParser();
                        obj.entries = parser.parse(stream, null, null, titleSafe);
                        // When the stream isn't a parsable playlist, the URL itself becomes the
                        // only entry, named and grouped by the title.
                        if (parser.failed) {
                            obj.entries.clear();
                            PlaylistEntry newEntry1 = new PlaylistEntry();
                            newEntry1.setName(titleSafe);
                            newEntry1.setGroup(titleSafe);
                            newEntry1.url = M3uUrl;
                            obj.entries.add(newEntry1);
                        }
                    } else {
                        controller.logError("Exception buildM3UListAndGetFirstEntry empty result");
                        obj.index++;
                    }
                    listBuilt = true;
                } catch (Exception ex) {
                    controller.logError("Exception buildM3UListAndGetFirstEntry 1 " + ex.getMessage());
                    PlaylistEntry newEntry = new PlaylistEntry();
                    newEntry.setName(titleSafe);
                    newEntry.url = M3uUrl;
                    result = newEntry;
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                // a failed list build keeps the entry made above and skips the lookup
                if (listBuilt) {
                    // index is 0 unless the stream was null, and in that case the empty list fails
                    // this test.
                    if (obj.entries.size() > obj.index) {
                        String initialUrl = obj.entries.get(obj.index).url;
                        obj.engine.logDebug("M3U: Getting entry from " + initialUrl);
                        String entryUrl = initialUrl;
                        // A playlist URL is resolved by opening and parsing each nested playlist
                        // in turn and taking its first entry, until the current URL no longer
                        // contains .m3u.
                        if (entryUrl.toLowerCase().contains(".m3u")) {
                            result = obj.entries.get(obj.index);
                            while (true) {
                                // stop once the entry is no longer a nested playlist
                                if (!entryUrl.toLowerCase().contains(".m3u")) {
                                    obj.resolved = true;
                                    break;
                                }
                                BufferedInputStream entryStream = null;
                                try {
                                    // Each round parses with the current URL, the top-level entry
                                    // at index and the name of the latest entry found.
                                    entryStream = obj.openStream(entryUrl);
                                    if (entryStream != null) {
                                        M3uParser innerParser = new M3uParser();
                                        PlaylistEntry entry1 = obj.entries.get(obj.index);
                                        String currentTitle = result.name;
                                        if (currentTitle == null) {
                                            currentTitle = "";
                                        }
                                        ArrayList<PlaylistEntry> entry2 = innerParser.parse(entryStream, entryUrl, entry1, currentTitle);
                                        // If a nested file can't be parsed, the last entry found
                                        // is copied and returned. A null name or extra becomes "",
                                        // and a blank epgId is replaced by the entry's title.
                                        if (innerParser.failed) {
                                            PlaylistEntry merged = new PlaylistEntry();
                                            String parsedTitle1 = result.name;
                                            merged.setName(parsedTitle1 == null ? "" : parsedTitle1);
                                            merged.setGroup(result.getGroup());
                                            merged.url = result.url;
                                            merged.logo = result.logo;
                                            String epgId1 = result.epgId;
                                            merged.epgId = epgId1 == null || epgId1.trim().length() == 0 ? result.title : result.epgId;
                                            if (result.extra == null) {
                                                result.extra = "";
                                            }
                                            merged.extra = result.extra;
                                            obj.resolved = true;
                                            result = merged;
                                            break;
                                        }
                                        if (entry2.size() > 0) {
                                            result = entry2.get(0);
                                            entryUrl = entry2.get(0).url;
                                            obj.engine.logDebug("M3U: Entry found:  " + entryUrl);
                                        }
                                    } else {
                                        // A null stream for a nested playlist drops the result, so
                                        // the fallback entry below is used instead.
                                        obj.engine.logError("Exception getCurrentEntry empty result");
                                        result = null;
                                        break;
                                    }
                                } catch (Exception ex) {
                                    // An exception keeps the last entry found and leaves resolved
                                    // as it was.
                                    obj.engine.logError("Exception getCurrentEntry " + ex.getMessage());
                                    break;
                                } finally {
                                    if (entryStream != null) {
                                        try {
                                            entryStream.close();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }
                        } else {
                            obj.resolved = true;
                            obj.engine.logDebug("M3U: Entry found:  " + obj.entries.get(obj.index).url);
                            result = obj.entries.get(obj.index);
                        }
                    } else {
                        result = null;
                    }
                    // Fallback uses the title and the cleaned URL, so a build that reached this
                    // point never ends with a null result.
                    if (result == null) {
                        controller.logDebug("M3U Using fallback " + M3uUrl);
                        PlaylistEntry newEntry2 = new PlaylistEntry();
                        newEntry2.setName(tsFile);
                        newEntry2.url = M3uUrl;
                        result = newEntry2;
                    }
                }
                this.result = result;
                controller.logDebug("M3U: Build list finished, first entry: " + (result != null ? result.url : ""));
                break;
        }
    }

    public final void notifyResult() {
        switch (mode) {
            case 0:
                VlcDownloadBase downloadUtil = (VlcDownloadBase) task;
                // The file is checked again on the main thread; a watch that ended by cancellation
                // finds no file and cancels the downloader.
                boolean fileCreated = result != null && ((File) result).exists();
                String eventName = (String) target;
                if (fileCreated) {
                    if (eventName != null) {
                        // Passes the downloader's segmentIndex as it stands when this runs,
                        // together with the event name given at construction. A null name skips
                        // the event but still logs.
                        AppController.getInstanceWithContext(downloadUtil.context).runDeferred(downloadUtil.segmentIndex, eventName);
                    }
                    AppController.log("File created", false, false, false);
                } else {
                    AppController.log("File not created", false, false, false);
                    downloadUtil.cancel();
                }
                break;
            default:
                AbstractPlaybackEngine controller = (AbstractPlaybackEngine) task;
                PlaylistEntry entry = (PlaylistEntry) result;
                HashMap map = AbstractPlaybackEngine.savedPositions;
                controller.logInfo("M3U: BuildM3UAsyncTask finished " + (entry != null ? entry.url : ""));
                // Clears the engine's pending-task reference and stores the entry even when it is
                // null; only a non-null entry updates mediaUrl and raises M3U_EVENT_CHANGED.
                controller.playlistTask = null;
                controller.mediaTask = entry;
                if (entry != null) {
                    controller.mediaUrl = entry.url;
                    controller.notifyEvent(PlayerEvent.M3U_EVENT_CHANGED);
                }
                break;
        }
    }

    @Override
    public final void onPreExecute() {
    }

    @Override
    public final Object doInBackground(Void... ignored) {
        // Runs on the executor's worker thread; onPostExecute ignores the null return value and
        // reads the result field.
        buildPlaylist();
        return null;
    }

    @Override
    public final void onPostExecute(Object ignored) {
        notifyResult();
    }
}
