/*
 * Builds an editable list of filter rows inside a dialog and turns the rows back into FilterEntry
 * objects. onCreateDialog inflates the layout into rootView, creates one row per entry in filters
 * plus a trailing blank row, and keeps each row's widgets in lines. Each row holds a type spinner,
 * a text field, a weekday spinner and a remove button. At first only one of the two inputs is
 * visible, chosen by whether the type is 3. collectFilters reads the current widget states back
 * out of lines.
 */
package app.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import autotimer.FilterEntry;
import autotimer.FilterLine;

import de.zenrotec.dvbc.tv.player.R;

import java.util.ArrayList;
import java.util.List;

public final class FilterEditDialog extends BaseDialogFragment {

    public int lineCounter = 0;

    /**
     * Entries are cast to FilterEntry in onCreateDialog, and the list must be non-null before the
     * dialog is created.
     */
    public List filters;
    public FilterAdapterHolder filterAdapter;
    /**
     * Holds one FilterLine per row on screen. addFilterLine builds a row but does not add it here,
     * so every caller appends the result itself.
     */
    public final ArrayList<FilterLine> lines = new ArrayList<>();
    public String title;

    public View rootView;

    /**
     * Needs rootView to be inflated already, because the row is attached under linearLayoutInner.
     * The new index is one more than the largest index in lines, so it never matches an existing
     * one. With indices 1, 2 and 4 present, the new row gets 5; with no rows it gets 1.
     */
    public final FilterLine addFilterLine(int typeId, String value) {

        int index = 0;
        for (FilterLine line : lines) {
            if (line.index > index)
                index = line.index;
        }

        index++;

        LinearLayout linearlineLayout = rootView
                .findViewById(R.id.linearLayoutInner);
        LinearLayout innerlineLayout = new LinearLayout(getHostActivity());

        // The row's weights add up to 7: 3 for the type spinner, 3 for whichever input is shown,
        // and 1 for the remove button.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 7);
        innerlineLayout.setWeightSum(7);

        innerlineLayout.setLayoutParams(params);
        int paddingPixel = AppController.dpToPx(16);
        int paddingSmall = AppController.dpToPx(8);
        innerlineLayout.setPadding(paddingPixel, paddingSmall, paddingSmall, 0);

        // Definition
        Spinner s1 = new Spinner(getHostActivity());
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getHostActivity(), R.array.spinner_values_filter, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s1.setAdapter(adapter);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.weight = 3.0f;

        s1.setLayoutParams(params2);
        s1.setPadding(s1.getPaddingLeft(), paddingSmall, s1.getPaddingRight(), s1.getPaddingBottom());
        s1.setSelection(typeId);
        innerlineLayout.addView(s1);

        // Text
        EditText edittext = new EditText(getHostActivity());
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params3.weight = 3.0f;
        edittext.setLayoutParams(params3);
        edittext.setText(value);

        innerlineLayout.addView(edittext);
        // Type position 3 shows the weekday spinner instead of the text field.
        if (typeId != 3)
            edittext.setVisibility(View.VISIBLE);
        else
            edittext.setVisibility(View.GONE);

        // Weekday
        Spinner weekday = new Spinner(getHostActivity());
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getHostActivity(), R.array.spinner_values_weekdays, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        weekday.setAdapter(adapter2);
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params4.weight = 3.0f;

        weekday.setLayoutParams(params4);
        s1.setPadding(s1.getPaddingLeft(), paddingSmall, s1.getPaddingRight(), s1.getPaddingBottom());
        weekday.setSelection(0);

        if (typeId == 3) {
            weekday.setVisibility(View.VISIBLE);
            try {
                // A stored weekday value is either the word weekend or weekday, which map to
                // spinner positions 7 and 8, or a plain position number. A value that is none of
                // these leaves position 0, and the parse exception is dropped.
                if ("weekend".equals(value))
                    weekday.setSelection(7);
                else if ("weekday".equals(value))
                    weekday.setSelection(8);
                else
                    weekday.setSelection(Integer.parseInt(value));
            } catch (Exception exc) {
                // Ignore
            }
        } else
            weekday.setVisibility(View.GONE);
        innerlineLayout.addView(weekday);

        s1.setOnItemSelectedListener(new SpinnerVisibilityListener(weekday, edittext));

        // X-Button
        ImageButton b = new ImageButton(getHostActivity());
        b.setImageDrawable(AppController.getInstanceWithContext(AppController.getInstanceWithContext(getHostActivity()).getActivity()).getDrawableFromAttr(R.attr.icon_autotimer_remove));
        b.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params5.weight = 1.0f;
        b.setLayoutParams(params5);
        b.setOnClickListener(new RemoveRowClickListener(this, linearlineLayout, innerlineLayout, index));

        innerlineLayout.addView(b);

        linearlineLayout.addView(innerlineLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The FilterLine keeps references to the live widgets, so collectFilters reads whatever
        // the user has set at the moment it runs.
        FilterLine fl = new FilterLine();
        fl.index = index;
        fl.typeSpinner = s1;
        fl.weekdaySpinner = weekday;
        fl.valueText = edittext;

        return fl;
    }

    /**
     * Builds one FilterEntry per row and stores the type as the type spinner's position in string
     * form. Weekday rows are always kept, with value weekend, weekday or the weekday position,
     * which reverses the mapping in addFilterLine. Other rows are kept only if their text is not
     * blank, so the trailing empty row is dropped. For example, a row at type 3 with weekday
     * position 8 gives type "3" and value weekday.
     */
    public final ArrayList collectFilters() {
        ArrayList filterList = new ArrayList<>();

        for (FilterLine line : lines) {
            boolean added;

            FilterEntry fe = new FilterEntry();
            fe.setType("" + line.typeSpinner.getSelectedItemPosition());

            if (line.typeSpinner.getSelectedItemPosition() == 3) {
                if (line.weekdaySpinner.getSelectedItemPosition() == 7) {
                    fe.value = "weekend";
                } else if (line.weekdaySpinner.getSelectedItemPosition() == 8) {
                    fe.value = "weekday";
                } else {
                    fe.value = "" + line.weekdaySpinner.getSelectedItemPosition();
                }
                added = true;
            } else {
                added = false;
                final String value = line.valueText.getText().toString();
                if (null != value && value.trim().length() > 0) {
                    fe.value = value;
                    added = true;
                }
            }

            if (added)
                filterList.add(fe);
        }
        return filterList;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getHostActivity());
        rootView = inflater.inflate(R.layout.fragment_dialog_filteredit, null);

        // Both branches end with a blank type-0 row, so there is always an empty line for typing a
        // new filter.
        if (filters.size() == 0) {
            lines.add(addFilterLine(0, ""));
        } else {
            for (Object filter : filters) {
                FilterEntry fe = (FilterEntry) filter;
                lines.add(addFilterLine(fe.getType(), fe.getValue()));
            }
            lines.add(addFilterLine(0, ""));
        }

        return new AlertDialog.Builder(getHostActivity(), AppController.getInstanceWithContext(getHostActivity()).getDialogTheme())
                .setTitle(title)
                .setView(rootView)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new ListDialogClickListener(this, 2))
                .setNegativeButton(R.string.cancel, new ListDialogClickListener(this, 1))
                .setNeutralButton(R.string.add_filter_line, new ListDialogClickListener(this, 0)).create();
    }

}
