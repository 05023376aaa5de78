/*
 * A bottom sheet lists services and offers a quick-search box, driven by serviceSource and
 * selectedService, which callers set before the view is built. onCreateDialog registers a
 * ServicesSheetShowListener so that sheetDialog is filled in once the dialog shows. onCreateView
 * wires the RecyclerView to a ServicesSelectionAdapter and the search box to a
 * ServiceSearchWatcher. That watcher uses sheetDialog and sheetShown to expand the sheet on the
 * first keystroke and then filters the same adapter.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import de.zenrotec.dreamepg.ui.StatefulLayoutManager;
import de.zenrotec.dvbc.tv.player.R;

import app.bouquet.ServicesSelectionAdapter;
import app.imports.DreamFragment;

public class ServicesBottomSheet extends BottomSheetDialogFragment {

    public static final int DEFAULT_MODE = 0;
    /**
     * Always true, and passed to the adapter as its last argument.
     */
    public final boolean quickSearch = true;
    public String selectedService;
    /**
     * Null until the show listener runs, so search handling that uses it depends on the sheet
     * having been shown.
     */
    public BottomSheetDialog sheetDialog;
    /**
     * False until the first search keystroke expands the sheet.
     */
    public boolean sheetShown;
    public DreamFragment serviceSource;

    public ServicesBottomSheet() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final android.app.Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
        // The cast holds because the onCreateDialog of BottomSheetDialogFragment returns a
        // BottomSheetDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new ServicesSheetShowListener(this));

        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_services, container, false);
        final RecyclerView recyclerAppView = v.findViewById(R.id.ListViewServices);
        final ServicesSelectionAdapter mAdapter = new ServicesSelectionAdapter(this.getActivity(), recyclerAppView, serviceSource, selectedService, quickSearch);
        recyclerAppView.setLayoutManager(new StatefulLayoutManager(this.getActivity()));
        recyclerAppView.setAdapter(mAdapter);

        // divider
        if (recyclerAppView.getItemDecorationCount() == 0) {
            DividerItemDecoration itemDecorator = new DividerItemDecoration(recyclerAppView.getContext(), DividerItemDecoration.VERTICAL);
            recyclerAppView.addItemDecoration(itemDecorator);
        }

        // quick search
        EditText input = v.findViewById(R.id.editTextQuickSearch);
        // The watcher receives the same adapter instance that the list displays, so its filter
        // changes the visible rows.
        input.addTextChangedListener(new ServiceSearchWatcher(this, input, mAdapter));

        return v;
    }
}
