/*
 * Lists time choices in a bottom sheet, passing timeSource and selectedTime to a
 * TimeSelectionAdapter. Both fields are read only in onCreateView, so callers set them before the
 * sheet is shown.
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

public class TimeBottomSheet extends BottomSheetDialogFragment {

    public String timeSource;
    /**
     * Passed on as the current choice; it stays null when never set.
     */
    public CharSequence selectedTime;

    public TimeBottomSheet() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_time, container, false);
        final RecyclerView recyclerAppView = v.findViewById(R.id.ListViewTime);
        // The trailing flag is false here, and no search box is wired to this sheet.
        final TimeSelectionAdapter mAdapter = new TimeSelectionAdapter(this.getActivity(), recyclerAppView, timeSource, selectedTime, false);
        recyclerAppView.setLayoutManager(new StatefulLayoutManager(this.getActivity()));
        recyclerAppView.setAdapter(mAdapter);

        // divider
        if (recyclerAppView.getItemDecorationCount() == 0) {
            DividerItemDecoration itemDecorator = new DividerItemDecoration(recyclerAppView.getContext(), DividerItemDecoration.VERTICAL);
            recyclerAppView.addItemDecoration(itemDecorator);
        }

        return v;
    }
}
