/*
 * Button handler for DataUpdateDialog, chosen by action. Action 0 resets or restores the checkbox
 * states, saves them and shows a new DataUpdateDialog with the same resetToDefaults flag. Action 1
 * cancels the dialog. Any other action saves and, unless resetToDefaults is set, restarts
 * BackgroundService with one boolean extra per content type and per bouquet.
 */
package app.dialogs;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.media.CheckBoxHelper;
import android.widget.CheckBox;

import app.epg2.AppController;
import app.model2.Bouquet;
import app.task.TaskManager;

import de.zenrotec.dreamepg.BackgroundService;

import java.util.Set;

public final class UpdateDialogButtonListener implements DialogInterface.OnClickListener {
	public final DataUpdateDialog dialog;
	public final int action;
	
	public UpdateDialogButtonListener(DataUpdateDialog dialog, int action) {
		this.action = action;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int unused) {
		switch (action) {
		case 0:
			// resetToDefaults applies fixed states: timer, EPG and bouquets on, everything else
			// off.
			if (dialog.resetToDefaults) {
				dialog.timerCheckBox.setChecked(true);
				dialog.moviesCheckBox.setChecked(false);
				dialog.movieLocationsCheckBox.setChecked(false);
				dialog.tagsCheckBox.setChecked(false);
				dialog.providerCheckBox.setChecked(false);
				dialog.coverCheckBox.setChecked(false);
				dialog.epgCheckBox.setChecked(true);
				dialog.bouquetsCheckBox.setChecked(true);
			} else {
				// Otherwise each box goes through CheckBoxHelper with its settings key and a
				// default value. The defaults are true for timer, movies, tags, EPG and bouquets,
				// and false for the rest.
				CheckBoxHelper.setCheckBoxState(dialog, "DATAUPDATE_CONTENT_TIMER", true, dialog.timerCheckBox);
				CheckBoxHelper.setCheckBoxState(dialog, "DATAUPDATE_CONTENT_MOVIES", true, dialog.moviesCheckBox);
				CheckBoxHelper.setCheckBoxState(dialog, "DATAUPDATE_CONTENT_MOVIELOCATIONS", false, dialog.movieLocationsCheckBox);
				CheckBoxHelper.setCheckBoxState(dialog, "DATAUPDATE_CONTENT_TAGS", true, dialog.tagsCheckBox);
				CheckBoxHelper.setCheckBoxState(dialog, "DATAUPDATE_CONTENT_PROVIDER", false, dialog.providerCheckBox);
				CheckBoxHelper.setCheckBoxState(dialog, "DATAUPDATE_CONTENT_COVER", false, dialog.coverCheckBox);
				CheckBoxHelper.setCheckBoxState(dialog, "DATAUPDATE_CONTENT_EPG", true, dialog.epgCheckBox);
				CheckBoxHelper.setCheckBoxState(dialog, "DATAUPDATE_CONTENT_BOUQUETS", true, dialog.bouquetsCheckBox);
			}
	
			// The states are saved before the new DataUpdateDialog is shown through the same
			// fragment manager.
			dialog.saveSettings();
	
			FragmentManager fragmentManager = dialog.getFragmentManager();
			DataUpdateDialog dataUpdateDialog = new DataUpdateDialog();
	
			dataUpdateDialog.activity = dialog.getActivity();
			dataUpdateDialog.resetToDefaults = dialog.resetToDefaults;
	
			dataUpdateDialog.show(fragmentManager, "fragment_dataupdate_dialog");
			break;
		case 1:
			dialogInterface.cancel();
			break;
		default:
			dialog.saveSettings();
	
			// With resetToDefaults set, this button only saves.
			if (!dialog.resetToDefaults) {
				Intent intent = new Intent(dialog.getHostActivity(), BackgroundService.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("UPDATE_EPG", dialog.epgCheckBox.isChecked());
				intent.putExtra("UPDATE_TIMER", dialog.timerCheckBox.isChecked());
				intent.putExtra("UPDATE_MOVIES", dialog.moviesCheckBox.isChecked());
				intent.putExtra("UPDATE_MOVIELOCATIONS", dialog.movieLocationsCheckBox.isChecked());
				// True only when both the movies and the movie locations boxes are unchecked.
				intent.putExtra("NO_MOVIES_UPDATE", !(dialog.movieLocationsCheckBox.isChecked() || dialog.moviesCheckBox.isChecked()));
				intent.putExtra("UPDATE_TAGS", dialog.tagsCheckBox.isChecked());
				intent.putExtra("UPDATE_PROVIDER", dialog.providerCheckBox.isChecked());
				// Picon updates are never requested from here.
				intent.putExtra("UPDATE_PICONS", false);
				intent.putExtra("UPDATE_BOUQUETS", dialog.bouquetsCheckBox.isChecked());				
				intent.putExtra("UPDATE_COVER", dialog.coverCheckBox.isChecked());
				
				// Each bouquet title becomes its own extra key, so bouquets with the same title
				// share one key, and the last one written wins.
				for (Bouquet bouquet : (Set<Bouquet>) dialog.channelCheckBoxes.keySet()) {
					intent.putExtra(bouquet.title, ((CheckBox) dialog.channelCheckBoxes.get(bouquet)).isChecked());
				}
	
				// Pending tasks are cancelled and the running service is stopped first; the
				// service is then started again with this intent.
				TaskManager.getInstanceForActivity(dialog.getHostActivity()).cancelAll();
				dialog.getHostActivity().stopService(new Intent(dialog.getHostActivity(), BackgroundService.class));
				
				AppController.getInstanceWithContext(dialog.getHostActivity()).startServiceSafely(dialog.getHostActivity(), intent);
			}
		}
	}
}
