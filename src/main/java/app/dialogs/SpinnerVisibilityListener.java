/*
 * Swaps which input of a filter row is visible as its type selection changes. Position 3 shows the
 * spinner and hides the text field; any other position does the reverse, so exactly one of the two
 * stays visible.
 */
package app.dialogs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

public final class SpinnerVisibilityListener implements AdapterView.OnItemSelectedListener
{
    public final EditText edit;
    public final Spinner spinner;

    public SpinnerVisibilityListener(Spinner spinner, EditText edit)
    {
        this.spinner = spinner;
        this.edit = edit;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int pos, long id)
    {
        View e = this.edit;
        View s = this.spinner;
        // The fourth entry is edited with the spinner instead of the text field
        if (pos == 3)
        {
            s.setVisibility(View.VISIBLE);
            e.setVisibility(View.GONE);
        } else
        {
            s.setVisibility(View.GONE);
            e.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With nothing selected, the current visibility is left unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView parent)
    {
    }
}
