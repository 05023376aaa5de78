/*
 * Checkbox handler for two dialogs, chosen by type. Type 0 copies the new state of the EPG box
 * onto every bouquet checkbox of a DataUpdateDialog. Any other type acts only when a
 * RecordingPathDialog2 box is checked, and shows an alert. The alert says FTP is disabled when the
 * "ftp_disabled" preference is set, and otherwise explains automatic folder updates. Unchecking in
 * that branch does nothing.
 */
package app.dialogs;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import app.model2.Bouquet;
import app.ui.ProfilePreferences;

import de.zenrotec.dvbc.tv.player.R;

import java.util.Set;

public final class SelectAllOrFtpListener implements CompoundButton.OnCheckedChangeListener {
	public final BaseDialogFragment fragment;
	public final int type;
	
	public SelectAllOrFtpListener(BaseDialogFragment fragment, int type) {
		this.type = type;
		this.fragment = fragment;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean newValue) {
		switch(type) {
		case 0:
			if (newValue) {
				for (Bouquet bouquet : (Set<Bouquet>) ((DataUpdateDialog)fragment).channelCheckBoxes.keySet()) {
					((CheckBox) ((DataUpdateDialog)fragment).channelCheckBoxes.get(bouquet)).setChecked(true);
				}
			} else {
				for (Bouquet bouquet : (Set<Bouquet>) ((DataUpdateDialog)fragment).channelCheckBoxes.keySet()) {
					((CheckBox) ((DataUpdateDialog)fragment).channelCheckBoxes.get(bouquet)).setChecked(false);
				}
			}
			break;
			
		default:
			final String ftpString = RecordingPathDialog2.lastPath;
	
	
			if (newValue) {
				if (ProfilePreferences.getInstanceFor(((RecordingPathDialog2)fragment).getActivity()).getBoolean2("ftp_disabled", false)) {
					final AlertDialog.Builder alert = new AlertDialog.Builder(((RecordingPathDialog2)fragment).getHostActivity(), AppController.getInstanceWithContext(((RecordingPathDialog2)fragment).getHostActivity()).getDialogTheme());
					alert.setTitle(R.string.ftp_recommended);
					alert.setMessage(((RecordingPathDialog2)fragment).getResources().getText(R.string.folder_ftp_disabled));
	
					alert.setNeutralButton(R.string.ok, new DismissClickListener(1));
					// A failure to create or show this alert is ignored.
					try {
						alert.create().show();
					} catch (Exception e) {
					}
				} else {
					final AlertDialog.Builder alert = new AlertDialog.Builder(((RecordingPathDialog2)fragment).getHostActivity(), AppController.getInstanceWithContext(((RecordingPathDialog2)fragment).getHostActivity()).getDialogTheme());
					alert.setTitle(R.string.autoupdate_dirs);
					alert.setMessage(R.string.autoupdate_dirs_msg);
	
					alert.setPositiveButton(R.string.ok, new DismissClickListener(2));
	
					// This alert is shown through a runnable posted to the UI thread, and a
					// failure to post it is logged.
					try {
						((RecordingPathDialog2)fragment).getHostActivity().runOnUiThread(new DialogShowRunnable2(alert));
					} catch (Exception e) {
						AppController.logException("Exception", e);
					}
				}
			}
		}
	}
}
