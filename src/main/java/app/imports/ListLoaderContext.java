/*
 * Shows a multi-choice dialog of itemNames, ticking each row whose value at the same index is
 * already in selectedValues, and MultiChoiceListener with kind 1 receives the ticks.
 */
package app.imports;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.dialogs.BaseDialogFragment;
import app.epg2.AppController;

/**
 * Pick-many list: itemNames are shown, itemValues are what a pick stands for. The picks are kept
 * in selectedValues and selectedNames, in parallel.
 */
public final class ListLoaderContext extends BaseDialogFragment {
	public String title;
	public List itemNames = new ArrayList<String>();
	public List itemValues = new ArrayList<String>();
	public final List selectedNames = new ArrayList<String>();
	public final List selectedValues = new ArrayList<String>();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The array is sized by itemValues and matched by index, so itemNames must hold the same
		// number of entries in the same order.
		boolean[] checked = new boolean[itemValues.size()];
		for (int i = 0; i < checked.length; i++) {
			// contains compares with equals, so a value listed twice is ticked in both rows.
			checked[i] = selectedValues.contains(itemValues.get(i));
		}
		// OK has no listener, so the picks are whatever the lists hold when the dialog closes.
		return new AlertDialog.Builder(getHostActivity(), AppController.getInstanceWithContext(getHostActivity()).getDialogTheme())
				.setTitle(title)
				.setMultiChoiceItems((CharSequence[]) itemNames.toArray(new String[0]), checked, new MultiChoiceListener(this, 1))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
