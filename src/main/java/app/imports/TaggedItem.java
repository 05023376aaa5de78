/*
 * Builds a plain list dialog of shownTags with an OK button.
 */
package app.imports;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.dialogs.BaseDialogFragment;
import app.epg2.AppController;

import de.zenrotec.dvbc.tv.player.R;

/** Lists the receiver's tags; the tag editor shows it again with the saved tags. */
public final class TaggedItem extends BaseDialogFragment {
	public List<String> allTags = new ArrayList<>();
	public List<String> shownTags = new ArrayList<>();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A null item listener means tapping a tag only closes the dialog. The list is copied into
		// an array at build time, so later changes to shownTags appear only on the next build.
		return new AlertDialog.Builder(getHostActivity(), AppController.getInstanceWithContext(getHostActivity()).getDialogTheme())
				.setTitle(R.string.tag_editor_title)
				.setItems(shownTags.toArray(new String[0]), null)
				.setPositiveButton(R.string.ok, null)
				.create();
	}
}
