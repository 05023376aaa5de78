/*
 * Builds the decoder and playback settings screen and restores its defaults. onCreatePreferences
 * loads the preference XML named by the fragment arguments, wires change listeners, fills the
 * display-mode list from the modes the device reports and hides entries that do not apply.
 * resetDefaults writes fixed values into the profile preferences, then starts
 * SettingsDecoderActivity and finishes the current one, so the screen is rebuilt from those
 * values.
 */
package app.prefs;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.preference.Preference;

import app.epg2.AppController;
import vlc.DeviceInfo;
import app.display.DisplayModeProvider;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.CustomListPreference;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.settings.SettingsDecoderActivity;
import de.zenrotec.dreamepg.settings.SettingsDecoderFragment;
import de.zenrotec.dreamplayer.uhdhelper.Display;

import java.util.HashMap;

public final class DecoderSettingsFragment extends BasePreferenceFragment {
    @Override
    public final void onCreatePreferences(Bundle bundle, String str) {
        // The "root" argument picks a sub-screen. When it is null the whole resource is added;
        // otherwise only the part rooted at that key is set.
        String string = getArguments().getString("root", null);
        int i = getArguments().getInt("preferenceResource");
        if (string == null) {
            addPreferencesFromResource(i);
        } else {
            setPreferencesFromResource(i, string);
        }
        // Runs only after the hierarchy is loaded, so the lookups below find the preferences from
        // the XML.
        super.onCreatePreferences(bundle, str);
        // firetv2_override may be absent from the loaded XML, so it is hidden only when found.
        if (findPreference("firetv2_override") != null) {
            findPreference("firetv2_override").setVisible(false);
        }
        // The picture-in-picture option and its category use the same support check, so they show
        // or hide together.
        findPreference("auto_pip").setVisible(SettingsBaseFragment.supportsPictureInPicture(getActivity()));
        findPreference("auto_pip_category").setVisible(SettingsBaseFragment.supportsPictureInPicture(getActivity()));
        // The player choice goes through PlayerChangeListener, which can reject a value or restart
        // this screen.
        findPreference("global_player").setOnPreferenceChangeListener(new PlayerChangeListener(this));
        // shield_workaround is optional in the XML, and the null check keeps a listener from being
        // attached to a missing preference.
        Preference findPreference = findPreference("shield_workaround");
        if (findPreference != null) {
            findPreference.setOnPreferenceChangeListener(new ShieldWorkaroundListener(this));
        }
        try {
            // Labels and values come from the same mode array: the call with false gives the
            // display entries and the call with true gives the stored values, so index i of one
            // matches index i of the other. Any failure, including a missing or differently typed
            // preference, is logged, and the option is then hidden instead of showing a broken
            // list.
            CustomListPreference customListPreference = (CustomListPreference) findPreference("defaultDisplayMode");
            DisplayModeProvider displayModeProvider = new DisplayModeProvider(getActivity());
            Display.Mode[] modes = displayModeProvider.getSupportedModes();
            customListPreference.setEntries(SettingsDecoderFragment.buildDisplayModeEntries(getActivity(), modes, displayModeProvider, false));
            customListPreference.setEntryValues(SettingsDecoderFragment.buildDisplayModeEntries(getActivity(), modes, displayModeProvider, true));
            SettingsBaseFragment.attachSummaryListener(findPreference("defaultDisplayMode"));
        } catch (Exception e) {
            AppController.logException("Exception", e);
            findPreference("defaultDisplayMode").setVisible(false);
        }
        SettingsBaseFragment.attachSummaryListener(findPreference("global_player"));
        SettingsBaseFragment.attachSummaryListener(findPreference("live_player"));
        SettingsBaseFragment.attachSummaryListener(findPreference("settings_hardware"));
        SettingsBaseFragment.attachSummaryListener(findPreference("settings_buffer"));
        SettingsBaseFragment.attachSummaryListener(findPreference("settings_chroma"));
        SettingsBaseFragment.attachSummaryListener(findPreference("settings_deblocking"));
        SettingsBaseFragment.attachSummaryListener(findPreference("deinterlacing_mode"));
        SettingsBaseFragment.attachSummaryListener(findPreference("opengl_tv"));
        SettingsBaseFragment.attachSummaryListener(findPreference("settings_autores"));
        SettingsBaseFragment.attachSummaryListener(findPreference("settings_autorefresh"));
        SettingsBaseFragment.attachSummaryListener(findPreference("m2hwnew"));
        SettingsBaseFragment.attachSummaryListener(findPreference("aspect_ratio"));
        SettingsBaseFragment.attachSummaryListener(findPreference("pip_pos"));
        SettingsBaseFragment.attachSummaryListener(findPreference("pip_size"));
        SettingsBaseFragment.attachSummaryListener(findPreference("pip_border"));
        SettingsBaseFragment.attachSummaryListener(findPreference("pip_decoder"));
        // live_player is always hidden here, although resetDefaults still writes a value for it.
        findPreference("live_player").setVisible(false);
        if (findPreference("shield_workaround") != null) {
            // Shown only when the system property ro.product.brand equals NVIDIA, ignoring case. A
            // missing preference is skipped.
            findPreference("shield_workaround").setVisible("NVIDIA".equalsIgnoreCase(DeviceInfo.getSystemProperty("ro.product.brand")));
        }
    }

    @Override
    public final void resetDefaults() {
        // The hardware decoding default is 2 when isLegacyVersion3() and
        // MainActivityTV.isFireTvModel() are both true. It is 1 when only the legacy check holds
        // and the upper-cased model starts with AFTK or AFTMM, and 0 otherwise. For example, a
        // legacy install on model "aftmm" with isFireTvModel() false gets 1.
        int i;
        ProfilePreferences.getInstanceFor(getActivity()).putString("global_player", "Internal");
        ProfilePreferences.getInstanceFor(getActivity()).putString("live_player", "Internal");
        ProfilePreferences profilePreferencesFor = ProfilePreferences.getInstanceFor(getActivity());
        if (AppController.getInstanceWithContext(getActivity()).isLegacyVersion3() && MainActivityTV.isFireTvModel()) {
            i = 2;
        } else if (AppController.getInstanceWithContext(getActivity()).isLegacyVersion3()) {
            String str = Build.MODEL;
            if (str.toUpperCase().startsWith("AFTK") || str.toUpperCase().startsWith("AFTMM")) {
                i = 1;
            } else {
                HashMap hashMap = DeviceInfo.properties;
                i = 0;
            }
        } else {
            HashMap hashMap2 = DeviceInfo.properties;
            i = 0;
        }
        // ProfilePreferences.putInt takes the value first and the key second, the reverse of
        // putString and putBoolean.
        profilePreferencesFor.putInt(i, "settings_hardware");
        ProfilePreferences.getInstanceFor(getActivity()).putInt(-1, "opengl_tv");
        ProfilePreferences.getInstanceFor(getActivity()).putInt(500, "settings_buffer");
        ProfilePreferences.getInstanceFor(getActivity()).putBoolean("default_buffer_set", false);
        ProfilePreferences.getInstanceFor(getActivity()).putInt(-2, "defaultDisplayMode");
        ProfilePreferences.getInstanceFor(getActivity()).putInt(0, "settings_autores");
        ProfilePreferences.getInstanceFor(getActivity()).putInt(-1, "settings_autorefresh");
        ProfilePreferences.getInstanceFor(getActivity()).putBoolean("black_zap", false);
        ProfilePreferences.getInstanceFor(getActivity()).putBoolean("check_always_zap", false);
        ProfilePreferences.getInstanceFor(getActivity()).putInt(-1, "pip_decoder");
        ProfilePreferences.getInstanceFor(getActivity()).putInt(0, "m2hwnew");
        ProfilePreferences.getInstanceFor(getActivity()).putBoolean("deinterlacing_tv", false);
        ProfilePreferences.getInstanceFor(getActivity()).putString("deinterlacing_mode", "x");
        ProfilePreferences.getInstanceFor(getActivity()).putInt(2, "settings_chroma");
        ProfilePreferences.getInstanceFor(getActivity()).putInt(0, "settings_deblocking");
        ProfilePreferences.getInstanceFor(getActivity()).putBoolean("frame_skip", true);
        ProfilePreferences.getInstanceFor(getActivity()).putBoolean("tunneled_playback", false);
        ProfilePreferences.getInstanceFor(getActivity()).putBoolean("tunneled_playback", false);
        // Starting the activity again and finishing this one makes the rebuilt screen read the
        // values just written, rather than the ones loaded before the reset.
        Intent intent = new Intent(getActivity(), SettingsDecoderActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }
}
