/*
 * Builds the decoder settings screen and the entry lists for display-mode choice.
 * buildDisplayModeEntries yields either ids or labels in the same order, so two calls give
 * matching value and label arrays. getPreferenceResource picks the VLC or Exo XML by player, and
 * onPreferenceStartInitialScreen seeds missing defaults before the base class runs. Closing the
 * view posts DECODER_SETTINGS_CHANGED.
 */
package de.zenrotec.dreamepg.settings;

import android.app.Activity;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dreamplayer.uhdhelper.Display;
import de.zenrotec.dvbc.tv.player.R;

import app.display.DisplayModeProvider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import app.epg2.AppController;
import app.prefs.DecoderSettingsFragment;
import app.prefs.SettingsBaseFragment;

import app.ui.ProfilePreferences;

import vlc.DeviceInfo;

public class SettingsDecoderFragment extends SettingsBaseFragment {

    /**
     * Both branches add entries in one order: disabled, auto 50 Hz, auto 60 Hz, then each
     * supported mode. Index i of the id list therefore matches index i of the label list.
     */
    public static CharSequence[] buildDisplayModeEntries(Activity activity, Display.Mode[] supportedModes, DisplayModeProvider provider, boolean asId) {
        CharSequence entries[];

        ArrayList<CharSequence> displayModes = new ArrayList<>();

        // Looks for modes at the current resolution at 50 and at 60 Hz; a null result drops that
        // auto entry from both lists. Example: only 50 Hz found and three supported modes gives
        // ids -2, -1 and three mode ids, five entries.
        Display.Mode autoMapped50 = provider.findMode(provider.getCurrentMode().resolution, new BigDecimal(50), 2, 0);
        Display.Mode autoMapped60 = provider.findMode(provider.getCurrentMode().resolution, new BigDecimal(60), 2, 0);

        if (asId) {
            // Ids of the entries: -2 disabled, -1 auto 50hz, -3 auto 60hz
            displayModes.add("-2");
            if (autoMapped50 != null)
                displayModes.add("-1");
            if (autoMapped60 != null)
                displayModes.add("-3");
        } else {
            // The disabled label shows the current mode's description.
            displayModes.add(activity.getString(R.string.autores_default_disabled) + " (" + provider.getCurrentMode().getDescription() + ")");
            if (autoMapped50 != null)
                displayModes.add(activity.getString(R.string.autores_default_auto) + " 50hz (" + autoMapped50.getDescription() + ")");
            if (autoMapped60 != null)
                displayModes.add(activity.getString(R.string.autores_default_auto) + " 60hz (" + autoMapped60.getDescription() + ")");
        }

        for (Display.Mode mode : supportedModes) {
            if (asId) {
                displayModes.add(String.valueOf(mode.modeId));
            } else {
                displayModes.add(mode.getDescription());
            }
        }

        entries = displayModes.toArray(new CharSequence[displayModes.size()]);

        return entries;
    }

    @Override
    public int getPreferenceResource() {
        String playerType = ProfilePreferences.getInstanceFor(getActivity()).getString2("global_player", "Internal");
        // Same player test as the audio screen, with Internal as the default.
        if ("Internal".equals(playerType)|| "SOFTWARE".equals(playerType)) {
            return R.xml.settings_decoder_vlc;
        }

        return R.xml.settings_decoder_exo;
    }

    @Override
    public PreferenceFragment createRootFragment() {
        return new DecoderSettingsFragment();
    }

    @Override
    public void onPreferenceStartInitialScreen() {
        // Seeds settings_hardware with 0 when the -1 sentinel shows it is unset.
        if (ProfilePreferences.getInstanceFor(getActivity()).getIntValue(-1, "settings_hardware") == -1) {
            ProfilePreferences profilePreferences = ProfilePreferences.getInstanceFor(getActivity());
            HashMap devices = DeviceInfo.properties;
            profilePreferences.putInt(0, "settings_hardware");
        }

        // Here -2 is the unset sentinel, because -1 is the value stored as the default.
        if (ProfilePreferences.getInstanceFor(getActivity()).getIntValue(-2, "opengl_tv") == -2) {
            ProfilePreferences.getInstanceFor(getActivity()).putInt(-1, "opengl_tv");
        }

        // Both player keys default to Internal, matching the fallback used in
        // getPreferenceResource.
        if (ProfilePreferences.getInstanceFor(getActivity()).getString2("global_player", null) == null) {
            ProfilePreferences.getInstanceFor(getActivity()).putString("global_player", "Internal");
        }

        if (ProfilePreferences.getInstanceFor(getActivity()).getString2("live_player", null) == null) {
            ProfilePreferences.getInstanceFor(getActivity()).putString("live_player", "Internal");
        }

        super.onPreferenceStartInitialScreen();
    }

    @Override
    public void onDestroyView() {
        AppController.getInstanceWithContext(getActivity()).runDeferred(null, "DECODER_SETTINGS_CHANGED");
        super.onDestroyView();
    }
}
