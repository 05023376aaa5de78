/*
 * Click handler for a row in TimeSelectionAdapter: every mode looks up the row's event and hands
 * it, with the adapter's bouquetName, to AppController.runDeferred.
 */
package app.dialogs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.epg2.AppController;
import app.model2.EpgEvent2;
import app.state.AppState;

public final class ItemClickListener implements View.OnClickListener {
    public final TimeSelectionAdapter adapter;
    public final RecyclerView.ViewHolder holder;
    public final int mode;

    public ItemClickListener(TimeSelectionAdapter adapter, RecyclerView.ViewHolder holder, int mode) {
        this.adapter = adapter;
        this.holder = holder;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
            case 1:
            default:
                // The position is read at click time rather than bind time, so the event matches
                // where the row is now.
                EpgEvent2 event = adapter.getEventAt(holder.getAdapterPosition(), true);
                event.getTitle();
                boolean b = AppState.onlyOverview;
                AppController.getInstanceWithContext(null).runDeferred(event, adapter.bouquetName);
                return;
        }
    }
}
