/*
 * Runs the more-settings screen. When the first screen opens it snapshots timezone, font and dpi
 * scale, file logging and the remote key mappings; on view teardown it compares them with the
 * stored values and reacts by exiting, restarting or clearing a help flag. While the view exists
 * it listens to AppController events, which save a chosen autostart channel or start export and
 * import after storage permission. exportSettings writes a backup whose parts depend on the active
 * backend.
 */
package de.zenrotec.dreamepg.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceFragment;

import app.dialog.MessageDialogFragment;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dvbc.tv.player.R;

import util.FadeCallback;

import app.store.PrefsBackup;

import app.data.ChannelSettings;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.TimeZone;

import app.prefs.ImportRestartCallback;
import app.prefs.MainSettingsFragment;
import app.prefs.SettingsBaseFragment;

import app.ui.ProfilePreferences;

import app.epg2.AppController;

import app.model2.EpgEvent2;

public class SettingsMoreFragment extends SettingsBaseFragment implements PropertyChangeListener {

    /**
     * Snapshot fields, filled in onPreferenceStartInitialScreen and compared in onDestroyView.
     * Each later comparison uses the same default as the snapshot, so a key that stays unset
     * counts as unchanged.
     */
    public boolean logToFile = false;
    public String timezone, fontScale, dpiScale;
    public String changeChannels, buttonLongUp, buttonLongDown, buttonLongLeft, buttonLongRight, buttonUp, buttonDown, buttonLeft, buttonRight, buttonBlue, buttonGreen, buttonRed, buttonYellow;


    @Override
    public int getPreferenceResource() {
        return R.xml.settings_more;
    }

    @Override
    public PreferenceFragment createRootFragment() {
        return new MainSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registered here and removed at the end of onDestroyView, so events reach this fragment
        // only while its view exists.
        AppController.getInstanceWithContext(getActivity()).addListenerUnique(this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onPreferenceStartInitialScreen() {

        // An empty timezone_set is replaced by the device default id, for example Europe/Berlin,
        // so the snapshot below holds a real zone.
        if (ProfilePreferences.getInstanceFor(getActivity()).getString2("timezone_set", "").length() == 0) {
            ProfilePreferences.getInstanceFor(getActivity()).putString("timezone_set", TimeZone.getDefault().getID());
        }

        timezone = ProfilePreferences.getInstanceFor(getActivity()).getString2("timezone_set", "");
        fontScale = ProfilePreferences.getInstanceFor(getActivity()).getString2("fontScale", "1.0");
        dpiScale = ProfilePreferences.getInstanceFor(getActivity()).getString2("dpiScale", "-1");
        logToFile = ProfilePreferences.getInstanceFor(getActivity()).getBoolean2("logToFileNew", false);

        // Key mapping defaults must match the strings in onDestroyView's comparison, or an unset
        // key would look changed.
        changeChannels = ProfilePreferences.getInstanceFor(getActivity()).getString2("change_channels", "right");
        buttonLongUp = ProfilePreferences.getInstanceFor(getActivity()).getString2("button_long_up", "2");
        buttonLongDown = ProfilePreferences.getInstanceFor(getActivity()).getString2("button_long_down", "3");
        buttonLongLeft = ProfilePreferences.getInstanceFor(getActivity()).getString2("button_long_left", "3");
        buttonLongRight = ProfilePreferences.getInstanceFor(getActivity()).getString2("button_long_right", "2");
        buttonUp = ProfilePreferences.getInstanceFor(getActivity()).getString2("button_up", "0");
        buttonDown = ProfilePreferences.getInstanceFor(getActivity()).getString2("button_down", "1");
        buttonLeft = ProfilePreferences.getInstanceFor(getActivity()).getString2("button_left", "1");
        buttonRight = ProfilePreferences.getInstanceFor(getActivity()).getString2("button_right", "0");
        buttonBlue = ProfilePreferences.getInstanceFor(getActivity()).getString2("button_blue", "2");
        buttonGreen = ProfilePreferences.getInstanceFor(getActivity()).getString2("button_green", "3");
        buttonRed = ProfilePreferences.getInstanceFor(getActivity()).getString2("button_red", "5");
        buttonYellow = ProfilePreferences.getInstanceFor(getActivity()).getString2("button_yellow", "6");

        // The base class runs only after the snapshot is taken.
        super.onPreferenceStartInitialScreen();
    }

    @Override
    public void onDestroyView() {
        AppController appController = AppController.getInstanceWithContext(getActivity());
        Activity activity = getActivity();
        ChannelSettings dataSource = appController.channelSettings;
        // ignore_certs is copied to the live ChannelSettings only when one exists; with no
        // channelSettings the step is skipped.
        if (dataSource != null) {
            dataSource.ignoreCerts = ProfilePreferences.getInstanceFor(activity).getBoolean2("ignore_certs", false);
        }

        // A timezone change is logged and synced, then System.exit(0) ends the process, so none of
        // the checks below run. The null test covers a view torn down before the snapshot was
        // taken.
        if ((timezone != null) && !timezone.equals(ProfilePreferences.getInstanceFor(getActivity()).getString2("timezone_set", ""))) {
            AppController.log("Timezone: " + ProfilePreferences.getInstanceFor(getActivity()).getString2("timezone_set", ""), false, false, false);
            AppController.getInstanceWithContext(getActivity()).syncTimezone();

            System.exit(0);
        }

        // Only turning logging on, false before and true now, restarts into MainActivityTV;
        // turning it off takes no action here.
        if (!logToFile && ProfilePreferences.getInstanceFor(getActivity()).getBoolean2("logToFileNew", false)) {
            AppController.restartToActivity(getActivity(), MainActivityTV.class);
            getActivity().finish();
        }

        // A new font scale, for example 1.0 changed to 1.3, clears the cached font setting and
        // current channel and forces rescaling before the restart.
        if (!fontScale.equals(ProfilePreferences.getInstanceFor(getActivity()).getString2("fontScale", "1.0"))) {
            AppController.fontScaleForced = true;
            AppController.fontScaleSetting = null;
            AppController.currentChannel = null;

            AppController.restartToActivity(getActivity(), MainActivityTV.class);
            getActivity().finish();
        }

        // A dpiScale change takes the same reset and restart path as fontScale; -1 is the default
        // it is compared against.
        if (!dpiScale.equals(ProfilePreferences.getInstanceFor(getActivity()).getString2("dpiScale", "-1"))) {
            AppController.fontScaleForced = true;
            AppController.fontScaleSetting = null;
            AppController.currentChannel = null;

            AppController.restartToActivity(getActivity(), MainActivityTV.class);
            getActivity().finish();
        }

        // A change in any of the thirteen navigation keys clears help_osd_v9.
        if (!changeChannels.equals(ProfilePreferences.getInstanceFor(getActivity()).getString2("change_channels", "right"))
                || !buttonLongUp.equals(ProfilePreferences.getInstanceFor(getActivity()).getString2("button_long_up", "2"))
                || !buttonLongDown.equals(ProfilePreferences.getInstanceFor(getActivity()).getString2("button_long_down", "3"))
                || !buttonLongLeft.equals(ProfilePreferences.getInstanceFor(getActivity()).getString2("button_long_left", "3"))
                || !buttonLongRight.equals(ProfilePreferences.getInstanceFor(getActivity()).getString2("button_long_right", "2"))
                || !buttonUp.equals(ProfilePreferences.getInstanceFor(getActivity()).getString2("button_up", "0"))
                || !buttonDown.equals(ProfilePreferences.getInstanceFor(getActivity()).getString2("button_down", "1"))
                || !buttonLeft.equals(ProfilePreferences.getInstanceFor(getActivity()).getString2("button_left", "1"))
                || !buttonRight.equals(ProfilePreferences.getInstanceFor(getActivity()).getString2("button_right", "0"))
                || !buttonBlue.equals(ProfilePreferences.getInstanceFor(getActivity()).getString2("button_blue", "2"))
                || !buttonGreen.equals(ProfilePreferences.getInstanceFor(getActivity()).getString2("button_green", "3"))
                || !buttonRed.equals(ProfilePreferences.getInstanceFor(getActivity()).getString2("button_red", "5"))
                || !buttonYellow.equals(ProfilePreferences.getInstanceFor(getActivity()).getString2("button_yellow", "6"))
        ) {
            ProfilePreferences.getInstanceFor(getActivity()).putBoolean("help_osd_v9", false);
        }

        // Unregisters before super, pairing with the add in onCreateView.
        AppController.getInstanceWithContext(getActivity()).removePropertyChangeListener(this);
        super.onDestroyView();
    }

    /**
     * Builds a PrefsBackup named by AppController.getBackupFileName, chooses its parts from static
     * backend flags, then reports success or failure in a dialog.
     */
    public void exportSettings() {

        final PrefsBackup backup = new PrefsBackup(AppController.getBackupFileName());
        backup.includeSettings = true;
        // Example: with the TVH backend only, includeBackend is true, includeReceiver is false and
        // includePremium follows isGlobalPremium. Receiver data is included only when no IPTV, TVH
        // or satellite backend is set.
        backup.includePremium = AppController.isIptvBackend || AppController.isGlobalPremium();
        // Portal settings and portal data both follow the portal flag.
        backup.includePortal = AppController.portal;
        backup.includePortalData = AppController.portal;
        backup.includeBackend = AppController.isTvhBackend || AppController.isIptvBackend;
        backup.includeReceiver = !AppController.isIptvBackend && !AppController.isTvhBackend && !AppController.satBackend;

        // exportPreferences reports success as a boolean; both dialogs put the download path plus
        // the backup file name in place of %s.
        if (backup.exportPreferences(getActivity())) {

            MessageDialogFragment.showWithStrings(getActivity(), getActivity().getString(R.string.export_success_title), getActivity().getString(R.string.export_success_msg_tv).replace("%s", AppController.getInstanceWithContext(getActivity()).getDownloadPath() + AppController.getBackupFileName()), getActivity().getString(R.string.ok), null, null, null);

        } else {

            MessageDialogFragment.showWithStrings(getActivity(), getActivity().getString(R.string.export_failed_title), getActivity().getString(R.string.export_failed_tv_msg).replace("%s", AppController.getInstanceWithContext(getActivity()).getDownloadPath() + AppController.getBackupFileName()), getActivity().getString(R.string.ok), null, null, null);

        }
    }

    /**
     * Handles three event names from AppController and ignores all others.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        if ("START_CHANNEL_SELECTED".equals(evt.getPropertyName())) {
            // The new value must be an EpgEvent2; its channel id and name become the autoplay
            // channel.
            ProfilePreferences.getInstanceFor(getActivity()).putString("autoplay_channel", ((EpgEvent2) evt.getNewValue()).getChannelId());
            ProfilePreferences.getInstanceFor(getActivity()).putString("autoplay_channel_name", ((EpgEvent2) evt.getNewValue()).getChannelName());

            // The title is rebuilt from the stored name, so the list shows the choice at once.
            findPreference("button_autoplay_channel").setTitle(getActivity().getString(R.string.autostart_channel) + ":\n" + ProfilePreferences.getInstanceFor(getActivity()).getString2("autoplay_channel_name", ""));

            // Autostart is switched on along with the choice, and SettingsMoreActivity is started
            // again.
            ProfilePreferences.getInstanceFor(getActivity()).putBoolean("autostart_playback", true);
            Intent i = new Intent(getActivity(), SettingsMoreActivity.class);
            getActivity().startActivity(i);
        } else if ("PERMISSION_WRITE_RESULT_EXPORT".equals(evt.getPropertyName())) {

            Activity activity = getActivity();
            // A non-null file from FadeCallback.getFile in Downloads means a backup already
            // exists. The user then confirms overwriting through ImportRestartCallback built with
            // 0; otherwise the export runs at once.
            boolean exists = FadeCallback.getFile(activity, Environment.DIRECTORY_DOWNLOADS, AppController.getBackupFileName()) != null;

            if (exists) {

                MessageDialogFragment.showWithOptionalButtons(getActivity(), R.string.export_overwrite_title, R.string.export_overwrite_msg, R.string.yes, null, R.string.no, new ImportRestartCallback(this, 0));

            } else {

                exportSettings();

            }
        } else if ("PERMISSION_WRITE_RESULT_IMPORT".equals(evt.getPropertyName())) {

            // Import always asks first, through ImportRestartCallback built with 1.
            MessageDialogFragment.showWithOptionalButtons(getActivity(), R.string.import_overwrite_title, R.string.import_overwrite_msg, R.string.yes, null, R.string.no, new ImportRestartCallback(this, 1));

        }

    }
}
