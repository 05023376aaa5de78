/*
 * A row of the filter or tag editor: its spinners, its edit fields and its position, on top of the
 * filter it holds.
 */
package autotimer;

import android.widget.EditText;
import android.widget.Spinner;

/** A row of a filter or tag editor: its views and the filter or tag it holds. */
public class FilterLine extends FilterEntry {
    public int index;
    public Spinner typeSpinner;
    public Spinner weekdaySpinner;
    public EditText valueText;
    public EditText editText;
}
