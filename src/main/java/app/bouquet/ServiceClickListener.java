/*
 * Handles taps on rows of ServicesSelectionAdapter by making the tapped Service2 the fragment's
 * service and posting the adapter's event name with it through AppController.
 */
package app.bouquet;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.epg2.AppController;
import app.model2.Service2;

public final class ServiceClickListener implements View.OnClickListener {
    public final int index;
    public final ServicesSelectionAdapter owner;
    public final RecyclerView.ViewHolder holder;

    public ServiceClickListener(ServicesSelectionAdapter owner, RecyclerView.ViewHolder holder, int i) {
        this.index = i;
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // Both branches do the same thing; the index only tells whether the listener was set on
        // the row or on its text.
        switch (index) {
            case 0: {
                // The position is read when the click happens, so a row that moved after binding
                // still resolves to its current item.
                final Service2 service = (Service2) owner.getEventAt(holder.getAdapterPosition(), true);
                owner.services.setService(service);
                AppController.getInstanceWithContext(null).runDeferred(service, owner.eventName);
                break;
            }
            default: {
                final Service2 service = (Service2) owner.getEventAt(holder.getAdapterPosition(), true);
                owner.services.setService(service);
                AppController.getInstanceWithContext(null).runDeferred(service, owner.eventName);
                break;
            }
        }
    }
}
