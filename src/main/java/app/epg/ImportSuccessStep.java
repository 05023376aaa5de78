/*
 * Long press on a now/next row's stream button: plays the event's service directly, skipping the
 * tuner check the short click runs.
 */
package app.epg;

import android.view.View;

import app.epg2.AppController;
import app.model2.EpgEvent2;
import app.model2.Service2;

/** A long press on the stream button of a now/next row plays the service at once. */
public final class ImportSuccessStep implements View.OnLongClickListener {
    public final EpgNowListAdapter adapter;
    public final EpgEvent2 event;

    public ImportSuccessStep(EpgNowListAdapter adapter, EpgEvent2 event) {
        this.adapter = adapter;
        this.event = event;
    }

    @Override
    public boolean onLongClick(View view) {
        // Searches every bouquet for the service reference; with no match the press is still
        // consumed.
        Service2 channel = AppController.getInstanceWithContext(adapter.activity).findChannel(null, event.getServiceRef());
        if (channel != null) {
            AppController.getInstanceWithContext(adapter.activity).startPlayback(channel, adapter.activity);
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
