/*
 * Removes one filter row from a FilterEditDialog when its remove button is clicked, dropping both
 * the row's view and its matching FilterLine. When only one line is left, it is kept and emptied
 * instead of removed.
 */
package app.dialogs;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;

import autotimer.FilterLine;

public final class RemoveRowClickListener implements View.OnClickListener
{
    public final int rowIndex;
    public final FilterEditDialog owner;
    public final LinearLayout parentLayout;
    public final LinearLayout rowLayout;

    public RemoveRowClickListener(FilterEditDialog owner, LinearLayout parentLayout, LinearLayout rowLayout, int rowIndex)
    {

        this.owner = owner;
        this.parentLayout = parentLayout;
        this.rowLayout = rowLayout;
        this.rowIndex = rowIndex;
    }

    @Override
    public final void onClick(View view)
    {
        FilterEditDialog dialog = this.owner;
        // With more than one line, the view is removed first, then the first FilterLine whose
        // index equals rowIndex. If no line matches, the loop returns and only the view is gone.
        if (dialog.lines.size() != 1)
        {
            this.parentLayout.removeView(this.rowLayout);

            ArrayList<FilterLine> lines = dialog.lines;
            Iterator<FilterLine> iterator = lines.iterator();

            FilterLine line;
            do
            {
                if (!iterator.hasNext())
                {
                    return;
                }

                line = iterator.next();
            } while (line.index != this.rowIndex);

            // Removal happens after the loop has ended, so the list is not changed while the
            // iterator is in use, which would throw ConcurrentModificationException.
            dialog.lines.remove(line);
        } else
        {
            // Recycle last line
            FilterLine firstLine = dialog.lines.get(0);
            // Only the count is checked here, so when a single line remains, its text is cleared
            // and its type reset to item 0 whichever row was clicked.
            firstLine.editText.setText("");
            firstLine.typeSpinner.setSelection(0);
        }
    }
}
