/*
 * Static state shared by the teletext reader threads and the code that displays the pages, kept in
 * concurrent collections so that no extra locking is needed. Readers fill pendingPages and move
 * finished pages to pages. stopReaders hands every registered id to flushedIds at once. currentId
 * and lastTimestamp are plain static fields with no synchronisation.
 */
package teletext;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The teletext of the channel being watched, as the reader threads collect it: complete pages and
 * pages still being filled, keyed by the page number as a string, and the ids of the running
 * reader threads. A thread stops once its id is in flushedIds.
 */
public final class TeletextState {
    /** Service reference the cached pages belong to. */
    public static String currentId;
    /**
     * Raw maps, so callers cast the values they read back.
     */
    public static final ConcurrentHashMap pages = new ConcurrentHashMap();
    public static final ConcurrentHashMap pendingPages = new ConcurrentHashMap();
    public static final CopyOnWriteArrayList<Long> pendingIds = new CopyOnWriteArrayList<>();
    public static final CopyOnWriteArrayList<Long> flushedIds = new CopyOnWriteArrayList<>();
    /** Logcat timestamp of the last row read, so a new reader skips older rows. */
    public static String lastTimestamp;

    /**
     * "page|magazine" as the decoder writes it to page number: magazine 0 is magazine 8, and the
     * page holds two decimal digits, so "23|1" is 123. Hex pages (not for display) give null.
     */
    public static Integer resolvePage(String pageAndMagazine) {
        try {
            String[] parts = pageAndMagazine.split("\\|");
            // Input with no "|" fails on parts[1], and a null string fails on split; the catch
            // turns both into null.
            int magazine = Integer.parseInt(parts[1].trim());
            int page = Integer.parseInt(parts[0].trim());
            // Hex pages such as "1A|1" already fail in parseInt; this check also rejects "150|1"
            // and "05|9".
            if (page < 0 || page > 99 || magazine < 0 || magazine > 8) {
                return null;
            }
            // "23|0" gives 823 and "5|3" gives 305; a page number below 10 keeps its leading zero
            // in this sum.
            return (magazine == 0 ? 8 : magazine) * 100 + page;
        } catch (Exception e) {
            return null;
        }
    }

    /** Asks every running reader thread to stop. */
    public static void stopReaders() {
        // Copying before clearing puts each registered id into flushedIds before it leaves
        // pendingIds.
        flushedIds.addAll(pendingIds);
        pendingIds.clear();
    }
}
