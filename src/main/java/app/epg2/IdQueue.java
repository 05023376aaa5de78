/*
 * Keeps two shared id lists and moves ids from the pending list to the flushed list, reporting
 * whether anything moved.
 */
package app.epg2;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class IdQueue {
    // This is thread safe
    public final static CopyOnWriteArrayList pendingIds = new CopyOnWriteArrayList();
    public final static CopyOnWriteArrayList flushedIds = new CopyOnWriteArrayList();

    public static boolean drainPendingIds() {
        boolean failed = false;

        // Move the pending ids to the flushed ids
        if (pendingIds.size() > 0) {
            // The loop walks a snapshot of pendingIds, so removing inside it is allowed and ids
            // added meanwhile stay pending; because id is a Long, remove uses the object overload,
            // not an index.
            for (Long id : (CopyOnWriteArrayList<Long>) pendingIds) {
                flushedIds.add(id);
                pendingIds.remove(id);
                failed = true;
            }
        }

        return failed;
    }
}
