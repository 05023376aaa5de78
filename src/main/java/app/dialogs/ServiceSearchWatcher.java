/*
 * Watches the quick-search box of the services sheet. Each change filters the services adapter by
 * the full current text, and the first change also expands the sheet. The watcher relies on
 * ServicesBottomSheet.sheetDialog, which ServicesSheetShowListener fills in when the sheet
 * appears, and on its sheetShown flag to expand only once.
 */
package app.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.zenrotec.dvbc.tv.player.R;

import app.bouquet.ServicesSelectionAdapter;
import app.epg.list.EpgListAdapter;

public final class ServiceSearchWatcher implements TextWatcher {
    public final EditText input;
    public final EpgListAdapter adapter;
    public final ServicesBottomSheet sheet;

    public ServiceSearchWatcher(ServicesBottomSheet servicesSheet, EditText text, ServicesSelectionAdapter servicesAdapter) {
        this.sheet = servicesSheet;
        this.input = text;
        this.adapter = servicesAdapter;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // IGNORE
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // IGNORE
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (input != null) {
            try {
                if (input.getText() != null) {
                    ServicesBottomSheet bottomSheetDialogFragment = sheet;
                    // The flag is set before the lookup, so expansion is attempted once per sheet
                    // instance even when it throws.
                    if (!bottomSheetDialogFragment.sheetShown) {
                        bottomSheetDialogFragment.sheetShown = true;
                        FrameLayout frameLayout = bottomSheetDialogFragment.sheetDialog.findViewById(R.id.design_bottom_sheet);
                        BottomSheetBehavior.from(frameLayout).setState(BottomSheetBehavior.STATE_EXPANDED);
                        // With fit-to-contents off, the expanded state takes the parent's height
                        // rather than the content's height, so the sheet doesn't shrink as
                        // filtering removes rows.
                        BottomSheetBehavior.from(frameLayout).setFitToContents(false);
                    }
                    // The filter reads the whole text from the EditText rather than from s. An
                    // exception anywhere above is swallowed and skips the filter for that change.
                    adapter.setFilter(input.getText().toString());
                }
            } catch (Exception e) {
                // IGNORE
            }
        }
    }
}
