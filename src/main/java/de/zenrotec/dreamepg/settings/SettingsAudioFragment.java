/*
 * Builds the audio settings screen. It picks the preference XML by the configured player and seeds
 * missing audio delays before the base class shows the first screen; closing the view posts
 * DECODER_SETTINGS_CHANGED through AppController.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dvbc.tv.player.R;

import app.epg2.AppController;
import app.prefs.AudioSettingsFragment;
import app.prefs.SettingsBaseFragment;

import app.ui.ProfilePreferences;

public class SettingsAudioFragment extends SettingsBaseFragment {

    @Override
    public int getPreferenceResource() {
        // An unset global_player counts as Internal. Internal and SOFTWARE get the VLC layout; any
        // other stored value gets the Exo layout.
        String playerType = ProfilePreferences.getInstanceFor(getActivity()).getString2("global_player", "Internal");
        if ("Internal".equals(playerType) || "SOFTWARE".equals(playerType)) {
            return R.xml.settings_audio_vlc;
        }
        return R.xml.settings_audio_exo;
    }

    @Override
    public PreferenceFragment createRootFragment() {
        return new AudioSettingsFragment();
    }

    @Override
    public void onPreferenceStartInitialScreen() {
        // -1 marks an unset key, so each of the three delays is filled from
        // MainActivityTV.getAudioDelayForDevice only then, and values already chosen are kept.
        if (ProfilePreferences.getInstanceFor(getActivity()).getIntValue(-1, "audio_delay_global") == -1) {
            ProfilePreferences.getInstanceFor(getActivity()).putInt(MainActivityTV.getAudioDelayForDevice(), "audio_delay_global");
        }
        if (ProfilePreferences.getInstanceFor(getActivity()).getIntValue(-1, "audio_delay_live") == -1) {
            ProfilePreferences.getInstanceFor(getActivity()).putInt(MainActivityTV.getAudioDelayForDevice(), "audio_delay_live");
        }
        if (ProfilePreferences.getInstanceFor(getActivity()).getIntValue(-1, "audio_delay_ac3") == -1) {
            ProfilePreferences.getInstanceFor(getActivity()).putInt(MainActivityTV.getAudioDelayForDevice(), "audio_delay_ac3");
        }
        super.onPreferenceStartInitialScreen();
    }

    @Override
    public void onDestroyView() {
        // Posted on every close, whether or not any value changed.
        AppController.getInstanceWithContext(getActivity()).runDeferred(null, "DECODER_SETTINGS_CHANGED");
        super.onDestroyView();
    }
}
