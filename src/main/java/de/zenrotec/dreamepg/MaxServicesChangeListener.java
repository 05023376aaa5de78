/*
 * Guards changes to the max_services limit. On legacy version 2 a premium dialog is shown and the
 * change is rejected. Otherwise the value is parsed: a value below 1 resets the stored limit to
 * 1000 and is rejected, and a value that differs from the stored one queues a high-priority
 * BouquetsChangedTask.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dvbc.tv.player.R;

import app.epg2.AppController;
import app.task.BouquetsChangedTask;
import app.task.TaskManager;
import app.task.TaskPriority;
import app.ui.ProfilePreferences;

public final class MaxServicesChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.EPGPreferenceFragment fragment;

    public MaxServicesChangeListener(SettingsActivity.EPGPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        if (AppController.getInstanceWithContext(this.fragment.getActivity()).isLegacyVersion2()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity(), AppController.getInstanceWithContext(this.fragment.getActivity()).getDialogTheme());
            builder.setTitle(R.string.only_premium_title);
            builder.setMessage(R.string.premium_limit_msg);
            builder.setPositiveButton(R.string.close, (DialogInterface.OnClickListener) null);
            builder.create().show();
            return false;
        }
        try {
            if (Integer.parseInt((String) value) < 1) {
                ProfilePreferences.getInstance().putString("max_services", "1000");
            }
            // The framework calls this listener before storing the new value, so oldValue is the
            // previous setting, or 1000 after the reset above. For example, entering 0 stores
            // 1000, which still differs from 0, so the task is queued and then false is returned.
            String oldValue = ProfilePreferences.getInstance().getString2("max_services", "1000");
            if (value != null && !oldValue.equals(value)) {
                BouquetsChangedTask task = new BouquetsChangedTask(TaskPriority.HIGH, "Bouquet update", false);
                TaskManager.getInstanceForActivity(this.fragment.getActivity()).addTask(task);
            }
            return Integer.parseInt((String) value) >= 1;
        } catch (Exception e) {
            ProfilePreferences.getInstance().putString("max_services", "1000");
            return true;
        }
    }
}
