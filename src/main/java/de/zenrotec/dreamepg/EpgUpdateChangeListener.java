/*
 * Any change to the EPG update preference, whatever its new value, queues a background
 * BouquetsChangedTask named Service Bouquet Update with the task manager and accepts the change.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.task.BouquetsChangedTask;
import app.task.TaskManager;
import app.task.TaskPriority;

public final class EpgUpdateChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.EPGPreferenceFragment fragment;

    public EpgUpdateChangeListener(SettingsActivity.EPGPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        TaskManager.getInstanceForActivity(this.fragment.getActivity()).addTask(new BouquetsChangedTask(TaskPriority.BACKGROUND, "Service Bouquet Update", false));
        return true;
    }
}
