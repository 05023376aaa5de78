/*
 * Handles the log-to-file switch. Turning it on shows a dialog with enable and disable buttons,
 * and the choice goes to an ActionCallback. Turning it off clears AppController.logToFile and
 * deletes the existing log files. The change is accepted in both cases.
 */
package app.prefs;

import androidx.preference.Preference;

import app.epg2.AppController;
import app.dialog.MessageDialogFragment;

import de.zenrotec.dvbc.tv.player.R;

import java.io.File;

public final class LogToFileListener implements Preference.OnPreferenceChangeListener {
    public final MainSettingsFragment fragment;

    public LogToFileListener(MainSettingsFragment mainSettingsFragment) {
        this.fragment = mainSettingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        final MainSettingsFragment mainSettingsFragment = this.fragment;
        if (((Boolean) obj).booleanValue()) {
            MessageDialogFragment.showWithOptionalButtons(mainSettingsFragment.getActivity(), R.string.logtofile_title, R.string.logtofile_desc, R.string.menu_enable, null, R.string.menu_disable, new ActionCallback(this, 1));
        } else {
            AppController.logToFile = false;
            AppController.getInstanceWithContext(mainSettingsFragment.getActivity());
            // Delete the existing log files from the log directory
            try {
                // The directory is the log path with the file name removed; for example,
                // "/a/logs/app.log" minus "app.log" gives "/a/logs/". Only plain files whose name
                // starts with the log name, ignoring case, are deleted, which also matches names
                // such as "APP.log.1". A null listing or any error leaves the remaining files in
                // place.
                String logDir = AppController.getLogFilePath().replace(AppController.getLogFileName(), "");
                File[] files = new File(logDir).listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (!file.isDirectory() && file.getName().toLowerCase().startsWith(AppController.getLogFileName().toLowerCase())) {
                            file.getName();
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return true;
    }
}
