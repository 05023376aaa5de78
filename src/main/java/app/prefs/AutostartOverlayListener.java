/*
 * Reacts when the autostart switch is turned on by checking whether the app may draw overlays and,
 * if it may not, passing a message dialog to MessageDialogFragment. Every path returns true, so
 * the switch keeps its new value whether or not the permission exists.
 */
package app.prefs;

import android.os.Build;
import android.provider.Settings;

import androidx.preference.Preference;

import app.dialog.MessageDialogFragment;

import de.zenrotec.dvbc.tv.player.R;

public final class AutostartOverlayListener implements Preference.OnPreferenceChangeListener {
    public final MainSettingsFragment fragment;

    public AutostartOverlayListener(MainSettingsFragment mainSettingsFragment) {
        this.fragment = mainSettingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        final MainSettingsFragment mainSettingsFragment = this.fragment;
        if (((Boolean) obj).booleanValue()) {
            try {
                // Below API 29 nothing is checked. From API 30, a missing overlay permission gets
                // its own dialog with an ActionCallback and returns early. On API 29 without it,
                // the permission is requested when checkSelfPermission reports -1 (denied), and a
                // workaround dialog follows. Any exception is swallowed and the change is still
                // accepted.
                if (Build.VERSION.SDK_INT >= 29) {
                    if (Build.VERSION.SDK_INT >= 30 && !Settings.canDrawOverlays(mainSettingsFragment.getActivity())) {
                        MessageDialogFragment.showWithOptionalButtons(mainSettingsFragment.getActivity(), R.string.autostart_overlay_title, R.string.autostart_overlay_msg, R.string.ok, null, null, new ActionCallback(this, 2));
                        return true;
                    }
                    if (!Settings.canDrawOverlays(mainSettingsFragment.getActivity())) {
                        if (androidx.core.content.ContextCompat.checkSelfPermission(mainSettingsFragment.getActivity(), "android.permission.SYSTEM_ALERT_WINDOW") == -1) {
                            mainSettingsFragment.requestPermissions(new String[]{"android.permission.SYSTEM_ALERT_WINDOW"}, 0);
                        }
                        MessageDialogFragment.showWithOptionalButtons(mainSettingsFragment.getActivity(), R.string.autostart_workaround_title, R.string.autostart_workaround_msg, R.string.ok, null, null, null);
                    }
                }
            } catch (Exception e) {
            }
        }
        return true;
    }
}
