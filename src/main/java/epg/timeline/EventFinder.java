/*
 * Holds one channel's events and finds the one covering a given moment. getProvider resolves the
 * channel's Service2 through AppController using a context held only weakly, so the finder does
 * not keep that context alive.
 */
package epg.timeline;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import app.epg2.AppController;
import app.model2.EpgEvent2;
import app.model2.Service2;

public final class EventFinder {
    public final String channelKey;
    public final ArrayList events = new ArrayList();
    public final String name;
    public final WeakReference contextRef;

    /** channelKey is the channel's service reference, name its name (as every caller passes them). */
    public EventFinder(Context context, String channelKey, String name) {
        this.contextRef = new WeakReference(context);
        this.name = name;
        this.channelKey = channelKey;
    }

    /**
     * Returns the first event, in list order, whose start and end, each shifted by minLength ms,
     * strictly enclose date. Events missing either time are skipped, and an empty list or no match
     * gives null. Example: with minLength 0 and an event from 20:00 to 21:00, a date of 20:30
     * matches but exactly 20:00 does not.
     */
    public final EpgEvent2 findEventAt(int minLength, Date date) {
        for (int i = 0; i < this.events.size(); i++) {
            EpgEvent2 e = (EpgEvent2) this.events.get(i);
            if (e.startTime != null && e.startTime.getTime() + minLength < date.getTime() && e.endTime != null && e.endTime.getTime() + minLength > date.getTime()) {
                return e;
            }
        }
        return null;
    }

    public final Service2 getProvider() {
        return AppController.getInstanceWithContext((Context) this.contextRef.get()).findChannel(null, this.channelKey);
    }

}
