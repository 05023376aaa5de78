/*
 * Reads the field, trims it, and adds a tag row through TagEditorDialog.addTagRow.
 */
package app.listeners;

import android.view.View;
import android.widget.EditText;

import app.dialogs.TagEditorDialog;

/** The tag editor's add button: the typed tag becomes a new row, and the field is cleared. */
public final class EditTextClickListener implements View.OnClickListener {
	public final TagEditorDialog dialog;
	public final EditText editText;
	public final int kind;

	public EditTextClickListener(TagEditorDialog dialog, EditText editText, int kind) {
		this.dialog = dialog;
		this.editText = editText;
		this.kind = kind;
	}

	@Override
	public void onClick(View view) {
		String name = editText.getText().toString().trim();
		// Blank or whitespace-only text adds nothing and leaves the field as typed, and no
		// duplicate check is made here.
		if (name.length() > 0) {
			dialog.tagRows.add(TagEditorDialog.addTagRow(dialog, name));
			// The field is cleared only after a row has been added.
			editText.setText("");
		}
	}
}
