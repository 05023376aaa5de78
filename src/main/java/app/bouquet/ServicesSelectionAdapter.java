/*
 * Lists the services of the fragment's bouquet so the user can pick one. loadPagedItems builds a
 * single page from the bouquet, skipping markers and, while a filter text is set, services whose
 * path lacks that text in any case. scrollTo and setFilter both reload the whole list.
 * onBindViewHolder shows each row's number and name, an optional logo and a highlight for the
 * current service, and wires taps to ServiceClickListener, which posts eventName.
 */
package app.bouquet;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dvbc.tv.player.R;

import java.util.ArrayList;
import java.util.List;

import app.epg.list.ListPage;
import app.epg2.AppController;
import app.imports.DreamFragment;
import app.locations.CursorDiffAdapter;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.Service2;

public final class ServicesSelectionAdapter extends CursorDiffAdapter {
    public final DreamFragment services;
    public final String eventName;
    public final int layoutId;
    public final boolean showLogos;
    public String filterText;

    public ServicesSelectionAdapter(final FragmentActivity context, final RecyclerView recyclerView, final DreamFragment servicesFragment, final String updateEventName, final boolean logos) {
        super(context, recyclerView, new ServiceDiffCallback());
        filter = "ServicesSelection";
        this.eventName = updateEventName;
        this.layoutId = R.layout.listitem_service_selection;
        this.services = servicesFragment;
        // Logos appear only when the caller asks for them and the base class's usePicons flag is
        // also set.
        this.showLogos = logos && usePicons;
        // The list loads as soon as the adapter is built.
        reloadAtVisible(null, null, false);
    }

    @Override
    public final int getPageSize() {
        // One page of 10000 holds the whole bouquet; loadPagedItems ignores page and pageSize and
        // always returns page 0.
        return 10000;
    }

    @NonNull
    @Override
    public final ListPage<Service2> loadPagedItems(final int page, final int pageSize, final Bouquet queryFilter, final Service2 sortFilter) {
        final ListPage<Service2> result = new ListPage<>(0);

        final ArrayList<Service2> result2 = new ArrayList<>();

        // Without a fragment the page is empty; with one, its bouquet must not be null.
        if (services != null) {
            for (final Service2 newEvent : services.getBouquet().getServices()) {
                if (newEvent.isMarker) {
                    continue;
                }
                // A null or blank filter keeps every service. Otherwise matching ignores case, so
                // the filter "bbc" keeps "BBC One" and drops "ZDF".
                if (filterText != null && filterText.trim().length() != 0 && !newEvent.path.toLowerCase().contains(filterText.toLowerCase())) {
                    continue;
                }
                result2.add(newEvent);
            }
        }
        result.items = result2;
        result.count = result2.size();
        result.page = 0;
        return result;
    }

    @Override
    public final void scrollTo(int index) {
        // reloads the whole list
        reloadAtVisible(null, null, false);
    }

    @Override
    public final void setFilter(String filter) {
        filterText = filter;
        reloadAtVisible(null, null, false);
    }

    @Override
    public final void onPageLoaded(final int startIndex, List<EpgEvent2> servicesToPreload) {
        // Only announces that loading finished; the start index and preload list are not used.
        AppController.getInstanceWithContext(null).runDeferred("", "SPINNER_SERVICE_DATA_AVAILABLE");

    }

    // Replace the contents of a recycle view_holder (invoked by the layout manager)

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ServiceViewHolder itemHolder = (ServiceViewHolder) holder;

        final Service2 service = (Service2) getEventAt(position, true);


        // number is zero-based and shown plus one, so a service with number 0 appears as "1 - "
        // followed by its path.
        itemHolder.serviceText.setText((service.number + 1) + " - " + service.path);

        if (showLogos) {
            if (AppController.getInstanceWithContext(null).hasPicon(service.getServiceRef())) {
                itemHolder.mStaticLockIcon.setImageBitmap(AppController.getInstanceWithContext(null).getPiconBitmap(service.getServiceRef(), false, false));
                itemHolder.mStaticLockIcon.setVisibility(View.VISIBLE);
            } else {
                itemHolder.mStaticLockIcon.setVisibility(View.GONE);
            }
        } else {
            itemHolder.mStaticLockIcon.setVisibility(View.GONE);
        }

        // mark current service
        if (services.getCurrentService() != null && service.getServiceRef().equals(services.getCurrentService().getServiceRef())) {
            if (AppController.getInstanceWithContext(null).isNotLightMode()) {
                itemHolder.selectionLine.setBackgroundResource(R.drawable.chip_selection_dark);
            } else {
                itemHolder.selectionLine.setBackgroundResource(R.drawable.chip_selection);
            }
            itemHolder.serviceText.setTypeface(null, Typeface.BOLD);
        } else {
            itemHolder.serviceText.setTypeface(null, Typeface.NORMAL);
            itemHolder.selectionLine.setBackgroundDrawable(null);
        }

        // The text view gets its own listener as well, so taps on the text and on the rest of the
        // row select the service the same way.
        itemHolder.itemView.setOnClickListener(new ServiceClickListener(ServicesSelectionAdapter.this, holder, 0));
        itemHolder.serviceText.setOnClickListener(new ServiceClickListener(ServicesSelectionAdapter.this, holder, 1));

    }

    // Create new views (invoked by the layout manager)
    @Override
    public final ServiceViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Every row uses the single layoutId; viewType is ignored.
        return new ServiceViewHolder(LayoutInflater.from(activity).inflate(layoutId, parent, false));
    }

    @Override
    public final boolean isMultiSelect() {
        return false;
    }
}
