/*
 * Builds the now/next screen: inflates the layout, wires the title and time labels to selection
 * listeners, and puts an EpgNowListAdapter on a StatefulLayoutManager list for the current
 * bouquet. refreshContent and reloadList both ask the adapter to reload from item 0, and the timer
 * action reads the event selected in the adapter.
 */
package app.epg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import app.dialogs.BouquetsBottomSheet;
import app.dialogs.ServicesBottomSheet;
import app.dialogs.TimeBottomSheet;
import app.imports.DreamFragment;
import app.model2.EpgEvent2;
import app.model2.Label;

import de.zenrotec.dreamepg.ui.StatefulLayoutManager;
import de.zenrotec.dvbc.tv.player.R;

/**
 * The now/next screen: what runs on each service of the chosen bouquet at the chosen time, with
 * sheets to pick bouquet, service and time.
 */
public final class EpgFragment extends DreamFragment {
    /** Row selected in the list; -1 for none. */
    public static int selectedPosition = -1;

    public View rootView;
    public TextView titleLabel, timeLabel;
    public AppBarLayout headerLayout;
    public BouquetsBottomSheet bouquetsSheet;
    public ServicesBottomSheet servicesSheet;
    public TimeBottomSheet timeSheet;
    public BasePreferenceFragment listListener;
    public EpgNowListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_epg_now, container, false);
        titleLabel = rootView.findViewById(R.id.textViewTitle);
        timeLabel = rootView.findViewById(R.id.textViewTime);
        headerLayout = rootView.findViewById(R.id.appbar);
        // The title label gets selection kind 0, the time label kind 2; EpgSelectionClickListener
        // decides what each opens.
        titleLabel.setOnClickListener(new EpgSelectionClickListener(this, 0));
        timeLabel.setOnClickListener(new EpgSelectionClickListener(this, 2));
        RecyclerView list = rootView.findViewById(R.id.ListViewEPGNow);
        list.setLayoutManager(new StatefulLayoutManager(getActivity()));
        // The adapter gets the list view, the current bouquet, StatusHolder for diffing and the
        // fragment's listHelper.
        adapter = new EpgNowListAdapter(getActivity(), this, list, getBouquet(), new StatusHolder(), false, listHelper, 2);
        list.setAdapter(adapter);
        titleLabel.setText(getSelection().label);
        return rootView;
    }

    public void reloadList() {
        if (adapter != null) {
            // Does nothing before onCreateView has made the adapter.
            adapter.reloadItem(0, null);
        }
    }

    /** The chosen bouquet's title, for the header. */
    public Label getSelection() {
        Label selection = new Label();
        // An empty title when no bouquet is chosen, so the header never gets null.
        selection.label = getBouquet() != null ? getBouquet().title : "";
        return selection;
    }

    @Override
    public void refreshContent() {
        reloadList();
    }

    @Override
    public EpgEvent2 getTimerEvent() {
        // Null until the view is created, and null when no row is selected.
        return adapter != null ? adapter.getSelectedEvent() : null;
    }

    @Override
    public View getRefreshContainer() {
        return rootView;
    }

    @Override
    public void updateView() {
    }
}
