package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Mirrors a selected position above zero onto the given spinner, if it has that many items.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final Spinner spinner;

    public SpinnerSelectionListener(Spinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        Spinner s = spinner;
        final int num = position;
        // Position 0 and positions at or beyond the spinner's item count are ignored. Selecting
        // the first entry therefore leaves the spinner unchanged.
        if (num > 0 && num < s.getCount()) {
            s.setSelection(num, true);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }

}
