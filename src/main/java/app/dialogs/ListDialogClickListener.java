/*
 * Handles the buttons of FilterEditDialog according to the action id. Id 0 opens a new
 * FilterEditDialog that carries over the line counter, the adapter holder, the title and the
 * filters collected so far. Id 1 cancels the dialog. Any other id writes the collected filters
 * into the AutoTimer of the editor behind the adapter holder.
 */
package app.dialogs;

import android.content.DialogInterface;

import java.util.ArrayList;

import autotimer.AutoTimerEditor;
import autotimer.FilterLine;

public final class ListDialogClickListener implements DialogInterface.OnClickListener
{
    public final int actionId;
    public final FilterEditDialog fragment;

    public ListDialogClickListener(FilterEditDialog fragment, int actionId)
    {
        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        int id = this.actionId;
        FilterEditDialog fragment = this.fragment;
        switch(id)
        {
            case 0:
            {

                // The new fragment starts with the filters collected from the current one, so
                // entries made so far carry over. The line counter also serves as the fragment
                // tag.
                FilterEditDialog newFragment = new FilterEditDialog();
                newFragment.lineCounter = fragment.lineCounter;
                newFragment.filterAdapter = fragment.filterAdapter;
                newFragment.title = fragment.title;
                newFragment.filters = fragment.collectFilters();
                newFragment.show(fragment.getFragmentManager(),
                        String.valueOf(fragment.lineCounter));
                break;
            }
            case 1:
                dialog.cancel();
                break;
            default:
                // The holder is cast to AutoTimerEditor, so any other holder type throws here.
                // lineCounter picks the target list: 0 replaces the include filters, 1 replaces
                // the exclude filters, and any other value changes nothing.
                FilterAdapterHolder holder = fragment.filterAdapter;
                ArrayList<FilterLine> filters = fragment.collectFilters();
                int filterType = fragment.lineCounter;
                AutoTimerEditor editor = (AutoTimerEditor) holder;
                if (filterType == 0)
                {

                    // Clearing before addAll replaces the list rather than merging into it, so
                    // lines removed in the dialog are also gone from the timer; refreshFilters
                    // follows each replacement.
                    editor.getAutoTimer().getIncludeFilters().clear();
                    editor.getAutoTimer().getIncludeFilters().addAll(filters);
                    editor.refreshFilters();

                } else if(filterType == 1)
                {
                    editor.getAutoTimer().getExcludeFilters().clear();
                    editor.getAutoTimer().getExcludeFilters().addAll(filters);
                    editor.refreshFilters();
                }
        }

    }
}
