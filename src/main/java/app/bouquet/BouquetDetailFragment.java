/*
 * Shows a bouquet's channel list inside the event detail screen. When the shown event is a
 * Bouquet, refreshView puts a BouquetDetailAdapter on the list view and queues a BouquetsTask for
 * that bouquet. While the adapter holds a selected row, getTimerEvent returns that row's event,
 * and refreshContent clears the selection before the base refresh. AppController property events
 * restart the adapter's loading or store list positions.
 */
package app.bouquet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;

import app.eventdetail.EventDetailFragment;
import app.epg2.AppController;
import app.imports.DreamFragment;
import app.listener.ClickListener;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.task.BouquetsTask;
import app.task.TaskManager;

public final class BouquetDetailFragment extends EventDetailFragment {
    public View view;
    public BouquetDetailAdapter adapter;
    public Bouquet bouquet2;

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_bouquet_detail;
    }

    @Override
    public final void refreshView() {
        // getTimerEvent is the override below, so while the adapter holds a selection this checks
        // the selected event rather than the fragment's own.
        if (getTimerEvent() instanceof Bouquet) {
            bouquet2 = (Bouquet) getTimerEvent();
            // Uses the view inflated in onCreateView, so this must run after it.
            ListView listView = view.findViewById(R.id.ListViewBouquetDetail);
            listView.setAdapter(adapter = new BouquetDetailAdapter(getActivity(), new String[]{}, new int[]{}, getActivity(), this, listView, (Bouquet) getTimerEvent(), (TextView) view.findViewById(R.id.textViewBouquetEmpty), listHelper));
            // The task is named after the bouquet title, e.g. a bouquet "Movies" gives "BQ
            // UpdateMovies".
            TaskManager.getInstanceForActivity(null).addTask(new BouquetsTask("BQ Update" + bouquet2.title, bouquet2));
        }
    }

    @Override
    public final void refreshContent() {
        if (adapter != null) {
            // Dropping the selection first makes getTimerEvent fall back to the fragment's own
            // event during the base refresh.
            adapter.clearSelection();
        }
        super.refreshContent();
    }

    @Override
    public final EpgEvent2 getTimerEvent() {
        if (adapter != null && adapter.selectedEvent != null) {
            return adapter.selectedEvent;
        }
        return super.getTimerEvent();
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers this fragment with AppController so propertyChange below receives its events.
        AppController.getInstanceWithContext(null).addListenerUnique(this);

        view = inflater.inflate(R.layout.fragment_bouquet_detail, container, false);

        // fab
        final FloatingActionButton fab;
        fab = view.findViewById(R.id.fab_detail);
        fab.setOnClickListener(new ClickListener(this, 5));
        return view;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent evt) {
        super.propertyChange(evt);

        // A changed service list reloads from the first page without saving the scroll position.
        if ("BOUQUET_SERVICE_LIST_CHANGED".equals(evt.getPropertyName())) {
            if (adapter != null) {
                adapter.startLoading(0);
            }
        } else if (adapter != null && ("BOUQUET_SERVICE_LIST_SCROLL_DOWN".equals(evt.getPropertyName()))) {
            // The stored offset is the row count plus the event's value, e.g. 20 rows and a value
            // of 5 store 25 for this list's id and the adapter's tag; the value must be an
            // Integer.
            int rowId = ((ListView) adapter.listView).getId();
            int top = ((ListView) adapter.listView).getCount();
            int offset = top + (Integer) evt.getNewValue();
            DreamFragment.storePosition(rowId, offset, adapter.tag);
        } else if (adapter != null && ("BOUQUET_DATA_AVAILABLE".equals(evt.getPropertyName()))) {
            // The current position is saved before reloading.
            DreamFragment.savePosition((ListView) adapter.listView, adapter.tag);
            adapter.startLoading(0);
        }
    }


}
