/*
 * Click handler for one EPG event row: it saves the list's position, looks up the event's channel
 * by service ref and, when one is found, starts a stream check for that channel with the event
 * attached.
 */
package app.epg.single;

import android.view.View;

import app.epg.list.EpgListAdapter;

import app.epg2.AppController;
import app.imports.DreamFragment;
import app.model2.EpgEvent2;
import app.model2.Service2;

public final class EventClickListener implements View.OnClickListener {
    public final EpgEvent2 event;
    public final EpgSingleAdapter item;

    public EventClickListener(EpgSingleAdapter epgSingleAdapter, EpgEvent2 epgEvent2) {
        this.item = epgSingleAdapter;
        this.event = epgEvent2;
    }

    @Override
    public final void onClick(View view) {
        EpgListAdapter listAdapter = this.item;
        // Saved before the lookup, so the position is kept even when no channel is found.
        listAdapter.listener.saveCurrentPosition();
        AppController appController = AppController.getInstanceWithContext(listAdapter.activity);
        EpgEvent2 epgEvent2 = this.event;
        // A null channel means no match, and the click then does nothing further.
        Service2 channel = appController.findChannel(null, epgEvent2.getServiceRef());
        if (channel != null) {
            boolean invalidateCache = DreamFragment.invalidateCache;
            AppController.getInstanceWithContext(null).startStreamCheck(channel, null, false, epgEvent2);
        }
    }
}
