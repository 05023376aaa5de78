/*
 * Shows a tag editor made of rows, each an EditText with a remove button, plus a field and an add
 * button for new tags. Creating the dialog registers the fragment with AppController as a property
 * change listener and queues a TagsUpdateTask. The first TAGS_DATA_AVAILABLE event posts one list
 * refresh to the UI thread. The listener is removed in onDestroy.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.background.TaskRunnable;
import app.epg2.AppController;
import app.imports.TaggedItem;
import app.listeners.EditTextClickListener;
import app.task.TagsUpdateTask;
import app.task.TaskManager;
import app.task.TaskPriority;
import app.ui.DialogClickHandler;
import app.ui.DialogClickListener;
import autotimer.FilterLine;

import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

/**
 * FragmentDialog for Tag Editor
 */
public final class TagEditorDialog extends BaseDialogFragment implements PropertyChangeListener
{
    /**
     * Holds a FilterLine for each tag row. addTagRow returns a new FilterLine but leaves storing
     * it to its caller.
     */
    public final ArrayList<FilterLine> tagRows = new ArrayList<FilterLine>();
    public View rootView;
    public TaggedItem taggedItem;
    /**
     * Set by the first TAGS_DATA_AVAILABLE event so that later events do not refresh the list
     * again.
     */
    public boolean tagsLoaded = false;

    /**
     * Appends one row to linearLayoutInner of rootView, so onCreateDialog must have inflated
     * rootView first. Inside the row, a weight sum of 5 gives the text field 4 parts and the
     * remove button 1. The remove button gets a ClickActionListener with the tag name and code 0.
     * The returned FilterLine keeps both the original name and the EditText holding the current
     * text.
     */
    public static FilterLine addTagRow(TagEditorDialog tagEditorDialog, String name)
    {

        final LinearLayout ll = tagEditorDialog.rootView.findViewById(R.id.linearLayoutInner);

        // Create new row
        final LinearLayout ll2 = new LinearLayout(tagEditorDialog.getHostActivity());
        LinearLayout.LayoutParams lpll2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        lpll2.weight = 7;
        ll2.setWeightSum(5);
        ll2.setLayoutParams(lpll2);

        EditText noteEdit = new EditText(tagEditorDialog.getHostActivity());
        noteEdit.setText(name);
        LinearLayout.LayoutParams lpNoteEdit = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpNoteEdit.weight = 4;
        noteEdit.setLayoutParams(lpNoteEdit);

        ll2.addView(noteEdit);

        // Remove
        ImageButton removeButton = new ImageButton(tagEditorDialog.getHostActivity());
        removeButton.setImageDrawable(AppController.getInstanceWithContext(AppController.getInstanceWithContext(tagEditorDialog.getHostActivity()).getActivity()).getDrawableFromAttr(R.attr.icon_autotimer_remove));
        removeButton.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout.LayoutParams lpRemoveButton = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpRemoveButton.weight = 1;
        removeButton.setLayoutParams(lpRemoveButton);
        removeButton.setOnClickListener(new ClickActionListener(tagEditorDialog, ll, ll2, name, 0));
        ll2.addView(removeButton);

        ll.addView(ll2);
        FilterLine l = new FilterLine();
        l.value = name;
        l.editText = noteEdit;

        return l;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Listen on property changes
        AppController.getInstanceWithContext(getHostActivity()).addListenerUnique(this);
        // The listener was registered just above, before the tags task is queued below, so an
        // event from that task cannot arrive before this fragment is listening.
        rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_tag_editor, null);

        // Fetch tags
        TaskManager.getInstanceForActivity(getHostActivity()).addTask(new TagsUpdateTask("Update tags", TaskPriority.NORMAL));

        // Add tag
        ImageButton addButton = rootView.findViewById(R.id.imageButtonAdd);
        EditText addText = rootView.findViewById(R.id.editTextAdd);
        // The add button receives the add field and code 1; OK below passes that same field to
        // DialogClickHandler with code 15, while Cancel uses DialogClickListener with code 14.
        addButton.setOnClickListener(new EditTextClickListener(this, addText, 1));

        final int dialogTheme = AppController.getInstanceWithContext(getHostActivity()).getDialogTheme();

        final AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), dialogTheme);

        return builder
                .setTitle(R.string.tag_editor_title)
                .setView(rootView)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogClickHandler(this, addText, 15))
                .setNegativeButton(R.string.cancel, new DialogClickListener(this, 14))
                .create();
    }

    @Override
    public void onDestroy()
    {
        // Remove listener
        AppController.getInstanceWithContext(getHostActivity()).removePropertyChangeListener(this);
        // Because the listener is removed only here, not on dismiss, the fragment keeps getting
        // events until it is destroyed.
        super.onDestroy();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Events with any other property name are ignored.
        if ("TAGS_DATA_AVAILABLE".equals(evt.getPropertyName()))
        {
            if (!tagsLoaded)
            {
                // The flag is set before posting, so a second event arriving before the Runnable
                // runs posts nothing more. runOnUiThread puts the refresh on the UI thread
                // whichever thread sent the event.
                tagsLoaded = true;
                // Refresh list
                getHostActivity().runOnUiThread(new TaskRunnable(this, 17));
            }
        }
    }
}
