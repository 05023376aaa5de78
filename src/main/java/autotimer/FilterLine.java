package autotimer;

import android.widget.EditText;
import android.widget.Spinner;

/** A row of a filter or tag editor: its views and what it holds. */
public class FilterLine {
    public int index;
    public Spinner typeSpinner;
    public Spinner weekdaySpinner;
    public EditText valueText;
    public EditText editText;
    public String value;
}
