/*
 * Stream button listener of a now/next row: looks up the event's service in all bouquets and, when
 * found, starts the tuner check that leads to streaming.
 */
package app.epg;

import android.view.View;

import app.epg2.AppController;
import app.model2.EpgEvent2;
import app.model2.Service2;

/** The stream button of a now/next row: checks the tuners and streams the event's service. */
public final class ClientService implements View.OnClickListener {
    public final EpgNowListAdapter adapter;
    public final EpgEvent2 event;

    public ClientService(EpgNowListAdapter adapter, EpgEvent2 event) {
        this.adapter = adapter;
        this.event = event;
    }

    @Override
    public void onClick(View view) {
        // A null bouquet title searches every bouquet; an event whose service reference is in none
        // does nothing.
        Service2 channel = AppController.getInstanceWithContext(adapter.activity).findChannel(null, event.getServiceRef());
        if (channel != null) {
            // Passes false so transcoding is not forced, and hands over the event for the stream.
            AppController.getInstanceWithContext(adapter.activity).startStreamCheck(channel, adapter.activity, false, event);
        }
    }
}
