/*
 * Checks that drainPendingIds moves queued ids to flushedIds in order, empties the queue and
 * returns true, then returns false when nothing is pending.
 */
package app.epg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdQueueTest {
    @Test
    public void drainMovesPendingIdsOnce() {
        IdQueue.flushedIds.clear();
        IdQueue.pendingIds.add(7L);
        IdQueue.pendingIds.add(9L);
        assertTrue(IdQueue.drainPendingIds());
        assertEquals(java.util.Arrays.asList(7L, 9L), IdQueue.flushedIds);
        assertTrue(IdQueue.pendingIds.isEmpty());
        assertFalse(IdQueue.drainPendingIds());
    }
}
