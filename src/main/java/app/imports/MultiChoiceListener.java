/*
 * Keeps a dialog's multi-choice state in sync with its owning fragment. Mode 0 stores the checked
 * flag at the clicked index of an ImportDialogState's selectedOptions. Other modes edit a
 * ListLoaderContext's parallel selectedValues and selectedNames lists, using the clicked index
 * into itemValues and itemNames.
 */
package app.imports;

import android.app.DialogFragment;
import android.content.DialogInterface;

public final class MultiChoiceListener implements
		DialogInterface.OnMultiChoiceClickListener {
	public final DialogFragment target;
	public final int mode;

	public MultiChoiceListener(final DialogFragment target, final int mode) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which,
			final boolean isChecked) {

		switch (mode) {
		case 0:

			((ImportDialogState) target).selectedOptions[which] = isChecked;
			return;

		default:
			if (isChecked) {
				// Checking adds the value and name together, and only when the value is not
				// already selected, so the two lists stay aligned and free of duplicate values.
				if (!((ListLoaderContext) target).selectedValues
						.contains(((ListLoaderContext) target).itemValues.get(which))) {
					((ListLoaderContext) target).selectedValues
							.add((String) ((ListLoaderContext) target).itemValues.get(which));
					((ListLoaderContext) target).selectedNames
							.add((String) ((ListLoaderContext) target).itemNames.get(which));
				}
			} else {
				// Walks backwards so removals do not shift unvisited indices. An entry goes if its
				// value or its name matches the clicked item, removing both lists at that index.
				// E.g. selected [a,b] with item b unchecked: i=1 is removed, i=0 is kept.
				for (int i = ((ListLoaderContext) target).selectedValues.size() - 1; i >= 0; i--) {

					if (((String) ((ListLoaderContext) target).selectedValues.get(i)).equals(
							((ListLoaderContext) target).itemValues.get(which))) {
						((ListLoaderContext) target).selectedValues.remove(i);
						((ListLoaderContext) target).selectedNames.remove(i);
					} else if (((String) ((ListLoaderContext) target).selectedNames.get(i)).equals(
							((ListLoaderContext) target).itemNames.get(which))) {
						((ListLoaderContext) target).selectedValues.remove(i);
						((ListLoaderContext) target).selectedNames.remove(i);
					}
				}
			}
		}
	}
}
