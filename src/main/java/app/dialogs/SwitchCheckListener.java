/*
 * Handles checked-state changes for two screens, chosen by type. Type 0 belongs to a bouquet
 * checkbox in DataUpdateDialog and keeps the EPG checkbox in line with the bouquet selection. Any
 * other type mirrors the state onto a timer's Switch and, when it is turned on, opens
 * VpsCheckDialog unless the "check_timer_vps" preference is true.
 */
package app.dialogs;

import android.app.Fragment;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;

import app.epg2.AppController;
import app.model2.Bouquet;
import app.timers.BaseTimerFragment;
import app.ui.ProfilePreferences;

import java.util.Set;

public final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
	public final Fragment fragment;
	public final CompoundButton button;
	public final int type;
	
	public SwitchCheckListener(Fragment fragment, CompoundButton button, int type) {
		this.type = type;
		this.fragment = fragment;
		this.button = button;
	}


	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean newValue) {
		switch(type) {
		case 0:
			if (newValue) {
				// Checking any bouquet forces EPG on. The EPG listener is detached around
				// setChecked and then replaced by a new SelectAllOrFtpListener of type 0;
				// otherwise that listener would copy the EPG state back onto every bouquet box.
				if (!((DataUpdateDialog)fragment).epgCheckBox.isChecked()) {
					((DataUpdateDialog)fragment).epgCheckBox.setOnCheckedChangeListener(null);
					((DataUpdateDialog)fragment).epgCheckBox.setChecked(true);
					((DataUpdateDialog)fragment).epgCheckBox.setOnCheckedChangeListener(new SelectAllOrFtpListener((DataUpdateDialog)fragment, 0));
				}
			} else {
				// EPG ends up checked only if at least one bouquet is still checked. For example,
				// unchecking the last checked box of three clears it.
				boolean selected = false;
	
				for (Bouquet bouquet : (Set<Bouquet>) ((DataUpdateDialog)fragment).channelCheckBoxes.keySet()) {
					if (((CheckBox) ((DataUpdateDialog)fragment).channelCheckBoxes.get(bouquet)).isChecked()) {
						selected = true;
					}
				}
	
				((DataUpdateDialog)fragment).epgCheckBox.setOnCheckedChangeListener(null);
				((DataUpdateDialog)fragment).epgCheckBox.setChecked(selected);
				((DataUpdateDialog)fragment).epgCheckBox.setOnCheckedChangeListener(new SelectAllOrFtpListener((DataUpdateDialog)fragment, 0));
			}
	
			// Restyles the changed box after either branch.
			AppController.getInstanceWithContext(((DataUpdateDialog)fragment).getHostActivity()).applyCheckBoxStyle((CheckBox)button);
			break;
			
		default:		
			if (newValue) {
				((Switch)button).setChecked(true);
	
				// With the preference unset (default argument false), the VPS dialog opens each
				// time the switch is turned on.
				if (!ProfilePreferences.getInstanceFor(null).getBoolean2("check_timer_vps", false)) {
					final VpsCheckDialog dialogFragment = new VpsCheckDialog();
					dialogFragment.vpsModel = ((BaseTimerFragment)fragment);
					dialogFragment.activity = null;
					dialogFragment.show(((BaseTimerFragment)fragment).getFragmentManager(), "fragment_vps_dialog");
				}
			} else {
				((Switch)button).setChecked(false);
			}
			break;
		}
	}
}
