/*
 * Shows the bouquets in a RecyclerView inside a bottom sheet, handing bouquetSource and selectedId
 * to a BouquetSelectionAdapter. Both public fields are read only in onCreateView, so a caller sets
 * them after construction and before the sheet is shown.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import de.zenrotec.dreamepg.ui.StatefulLayoutManager;
import de.zenrotec.dvbc.tv.player.R;

import app.bouquet.BouquetSelectionAdapter;
import app.imports.DreamFragment;

public class BouquetsBottomSheet extends BottomSheetDialogFragment {

    /**
     * Passed to the adapter as the current selection; it stays null when the caller never sets it.
     */
    public String selectedId;
    public DreamFragment bouquetSource;

    public BouquetsBottomSheet() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_bouquets, container, false);
        final RecyclerView recyclerAppView = v.findViewById(R.id.ListViewBouquets);
        final BouquetSelectionAdapter mAdapter = new BouquetSelectionAdapter(this.getActivity(), recyclerAppView, bouquetSource, selectedId);
        // The layout manager is set before the adapter, so the list has its layout ready when the
        // adapter is attached.
        recyclerAppView.setLayoutManager(new StatefulLayoutManager(this.getActivity()));
        recyclerAppView.setAdapter(mAdapter);

        // divider
        if (recyclerAppView.getItemDecorationCount() == 0) {
            DividerItemDecoration itemDecorator = new DividerItemDecoration(recyclerAppView.getContext(), DividerItemDecoration.VERTICAL);
            recyclerAppView.addItemDecoration(itemDecorator);
        }

        return v;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
