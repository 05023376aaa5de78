/*
 * Shows services as a multi-choice list ticked from selected, keeps the ticks in a local array,
 * and on OK passes the ticked names and ids to owner.saveServices. names and ids are parallel
 * lists matched by index, and owner must be set before OK is pressed.
 */
package app.imports;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.dialogs.BaseDialogFragment;
import app.dialogs.VpsCheckDialog;
import app.epg2.AppController;

import de.zenrotec.dvbc.tv.player.R;

/** Picks the services that use VPS (names shown, ids kept); OK hands them to the owner. */
public final class VpsEditorDialog extends BaseDialogFragment {
	public VpsCheckDialog owner;
	public int mode;
	public List<String> names = new ArrayList<>(), ids = new ArrayList<>();
	public boolean showSearch, showIcons, closeOnSelect;
	public final ArrayList<String> selected = new ArrayList<>();

	/**
	 * Replaces the contents rather than the list, since selected is final, and takes effect on the
	 * next dialog built.
	 */
	public void setSelected(ArrayList<String> selectedIds) {
		selected.clear();
		selected.addAll(selectedIds);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		boolean[] checked = new boolean[ids.size()];
		for (int i = 0; i < checked.length; i++) {
			// Selected ids that are absent from ids are not shown and never reach saveServices.
			checked[i] = selected.contains(ids.get(i));
		}
		// Both lambdas share the checked array, so OK sees every toggle, while cancel discards
		// them without touching selected.
		return new AlertDialog.Builder(getHostActivity(), AppController.getInstanceWithContext(getHostActivity()).getDialogTheme())
				.setMultiChoiceItems(names.toArray(new String[0]), checked, (dialog, which, isChecked) -> checked[which] = isChecked)
				.setPositiveButton(R.string.ok, (dialog, which) -> {
					ArrayList<String> pickedNames = new ArrayList<>();
					ArrayList<String> pickedIds = new ArrayList<>();
					// Scanning in list order keeps pickedNames and pickedIds aligned. For example,
					// ticks at 0 and 2 give both lists those two entries in that order.
					for (int i = 0; i < checked.length; i++) {
						if (checked[i]) {
							pickedNames.add(names.get(i));
							pickedIds.add(ids.get(i));
						}
					}
					owner.saveServices(pickedNames, pickedIds);
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
	}
}
