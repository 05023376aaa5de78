/*
 * Builds the multi-choice dialog for a backup run from the edition flags of AppController, and the
 * positive button passes the fragment to ImportExportClickListener with kind 0. The ticks live in
 * selectedOptions, indexed like the shown list, so index 1 means profiles, timers or bouquets
 * depending on the edition.
 */
package app.imports;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import app.dialogs.BaseDialogFragment;
import app.epg2.AppController;
import app.store.BackupBase;

import de.zenrotec.dvbc.tv.player.R;

/**
 * Import or export of a backup document: asks which parts to take (settings, then profiles or
 * timers or bouquets and timers, by edition) and runs the backup with them.
 */
public final class ImportDialogState extends BaseDialogFragment {
	public Uri uri;
	public boolean exportMode, importMode, showProgress, replaceExisting, hasDismissAction;
	/** The screen restarted after an import. */
	public Class restartTarget;
	public boolean[] selectedOptions;
	public BackupBase backup;
	public Dialog progressDialog;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Settings is always entry 0. Premium or extended adds one entry, basic adds one, and
		// every other edition adds two, so the list has 2 or 3 entries.
		ArrayList<String> options = new ArrayList<>();
		options.add(getHostActivity().getString(R.string.import_form_settings));
		if (AppController.isPremiumMode() || AppController.extendedEdition) {
			options.add(getHostActivity().getString(R.string.profiles));
		} else if (AppController.basicEdition) {
			options.add(getHostActivity().getString(R.string.timer));
		} else {
			options.add(getHostActivity().getString(R.string.bouquets));
			options.add(getHostActivity().getString(R.string.timer));
		}
		// The array is recreated on every build, so all boxes start unticked and its length always
		// matches the current list.
		selectedOptions = new boolean[options.size()];
		// The title follows exportMode. Cancel has no listener, so it only closes the dialog.
		return new AlertDialog.Builder(getHostActivity(), AppController.getInstanceWithContext(getHostActivity()).getDialogTheme())
				.setTitle(exportMode ? R.string.export_overwrite_title : R.string.import_question_title)
				.setMultiChoiceItems(options.toArray(new String[0]), selectedOptions, new MultiChoiceListener(this, 0))
				.setPositiveButton(R.string.ok, new ImportExportClickListener(this, 0))
				.setNegativeButton(R.string.cancel, null)
				.create();
	}
}
