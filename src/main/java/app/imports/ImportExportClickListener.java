/*
 * On the confirm button (mode 0), builds a backup for the chosen URI and copies the dialog's
 * checkbox choices into it. It then shows a progress dialog and runs DataLoadTask in the
 * background. Other modes do nothing.
 */
package app.imports;

import android.content.DialogInterface;
import android.os.AsyncTask;

import app.locations.DataLoadTask;
import app.epg2.AppController;
import app.store.BackupBase;
import de.zenrotec.dvbc.tv.player.R;

public final class ImportExportClickListener implements
		DialogInterface.OnClickListener {
	public final ImportDialogState target;
	public final int mode;

	public ImportExportClickListener(final ImportDialogState target,
			final int mode) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		switch (mode) {
		case 0:
			target.backup = new BackupBase(target.uri);
			target.backup.includeSettings = target.selectedOptions[0];
			AppController.getInstanceWithContext(target.activity);
			// The meaning of selectedOptions depends on edition. Premium or extended: index 1
			// means profiles. Basic: index 1 means timers. Otherwise index 1 means bouquets and
			// index 2 means timers, so the array needs three entries. Index 0 is always settings.
			if (AppController.isPremiumMode()) {
				target.backup.setIncludeProfiles(target.selectedOptions[1]);
			} else {
				AppController.getInstanceWithContext(target.activity);
				if (AppController.extendedEdition) {
					target.backup.setIncludeProfiles(target.selectedOptions[1]);
				} else {
					AppController.getInstanceWithContext(target.activity);
					if (AppController.basicEdition) {
						target.backup.setIncludeTimers(target.selectedOptions[1]);
					} else {
						target.backup.setIncludeBouquets(target.selectedOptions[1]);
						target.backup.setIncludeTimers(target.selectedOptions[2]);
					}
				}
			}

			// The progress message follows the dialog's direction: export started or import
			// started.
			final int message = target.exportMode ? R.string.export_started
					: R.string.import_started;
			target.progressDialog = AppController.getInstanceWithContext(target.activity)
					.createProgressDialog(target.activity, message);
			final DataLoadTask dataLoadTask = new DataLoadTask(target, target,
					target.backup);
			// THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing behind other
			// AsyncTasks on the default serial executor.
			dataLoadTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
		}	
	}
}
