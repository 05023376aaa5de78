/*
 * Builds the audio and subtitle settings screen from a preference XML named in the fragment
 * arguments. It fills the three audio-delay lists with offsets from AppController and attaches
 * summary listeners to the list-style entries. resetDefaults writes a fixed set of defaults into
 * ProfilePreferences and reopens SettingsAudioActivity so the screen reads them back. The two
 * static helpers turn string or integer lists into the CharSequence arrays that ListPreference
 * takes for entries and entry values.
 */
package app.prefs;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.epg2.AppController;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.CustomListPreference;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.settings.SettingsAudioActivity;

import java.util.ArrayList;

public final class AudioSettingsFragment extends BasePreferenceFragment {
    @Override
    public final void resetDefaults() {
        // putInt takes the value first and the key second, the reverse of putBoolean; keep that
        // order when adding defaults.
        ProfilePreferences.getInstanceFor(getActivity()).putBoolean("audio_passthrough", true);
        ProfilePreferences.getInstanceFor(getActivity()).putBoolean("avoid_narrated", true);
        ProfilePreferences.getInstanceFor(getActivity()).putInt(0, "audio_device");
        ProfilePreferences.getInstanceFor(getActivity()).putInt(0, "default_audio");
        // All three delay keys get the same device-specific default from MainActivityTV rather
        // than zero.
        ProfilePreferences.getInstanceFor(getActivity()).putInt(MainActivityTV.getAudioDelayForDevice(), "audio_delay_global");
        ProfilePreferences.getInstanceFor(getActivity()).putInt(MainActivityTV.getAudioDelayForDevice(), "audio_delay_ac3");
        ProfilePreferences.getInstanceFor(getActivity()).putInt(MainActivityTV.getAudioDelayForDevice(), "audio_delay_live");
        ProfilePreferences.getInstanceFor(getActivity()).putInt(100, "default_vol");
        ProfilePreferences.getInstanceFor(getActivity()).putBoolean("prefer_clearvoice", false);
        ProfilePreferences.getInstanceFor(getActivity()).putBoolean("always_subtitles", false);
        ProfilePreferences.getInstanceFor(getActivity()).putBoolean("prefer_dvb_subtitles", false);
        ProfilePreferences.getInstanceFor(getActivity()).putInt(0, "default_subtitles");
        ProfilePreferences.getInstanceFor(getActivity()).putInt(16, "subtitle_size");
        ProfilePreferences.getInstanceFor(getActivity()).putBoolean("subtitle_background", true);
        ProfilePreferences.getInstanceFor(getActivity()).putBoolean("subtitle_oneline", false);
        ProfilePreferences.getInstanceFor(getActivity()).putBoolean("subtitle_bold", false);
        ProfilePreferences.getInstanceFor(getActivity()).putBoolean("teletext2", true);
        ProfilePreferences.getInstanceFor(getActivity()).putBoolean("audio_stretch", false);
        ProfilePreferences.getInstanceFor(getActivity()).putInt(-1, "resampler");
        ProfilePreferences.getInstanceFor(getActivity()).putBoolean("prefer_ac3", false);
        ProfilePreferences.getInstanceFor(getActivity()).putBoolean("ffmpeg_audio", true);
        // Relaunching the same settings activity and finishing this one makes the screen rebuild
        // from the values just written.
        final Intent mainIntent = new Intent(getActivity(), SettingsAudioActivity.class);
        getActivity().startActivity(mainIntent);
        getActivity().finish();
    }

    /**
     * Copies the strings into a CharSequence array of the same length and order; an empty list
     * gives an empty array.
     */
    public static CharSequence[] toCharSequences(ArrayList<String> source) {
        ArrayList<String> result = new ArrayList<String>();
        result.addAll(source);
        return result.toArray(new CharSequence[result.size()]);
    }

    /**
     * Each integer goes through String.valueOf, so [-100, 0, 100] becomes {"-100", "0", "100"},
     * and a null element becomes the text "null".
     */
    public static CharSequence[] intsToCharSequences(ArrayList<Integer> source) {
        ArrayList<String> result = new ArrayList<String>();
        for (Integer value : source) {
            result.add(String.valueOf(value));
        }
        return result.toArray(new CharSequence[result.size()]);
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Arguments must be set and must carry preferenceResource, while root is optional.
        String root = getArguments().getString("root", null);
        int preferencesResId = getArguments().getInt("preferenceResource");

        // Without a root key the whole XML is added to the current screen. With one,
        // setPreferencesFromResource replaces the screen with the subtree under that key.
        if (root == null) {
            addPreferencesFromResource(preferencesResId);
        } else {
            setPreferencesFromResource(preferencesResId, root);
        }

        super.onCreatePreferences(savedInstanceState, rootKey);
        Preference passthrough = findPreference("audio_passthrough");
        if (passthrough != null) {
            passthrough.setOnPreferenceChangeListener(new PassthroughChangeListener(this));
        }

        // Each delay preference must be a CustomListPreference. One absent from the loaded XML or
        // subtree is skipped.
        Preference d = findPreference("audio_delay_global");

        if (d != null) {
            ListPreference audioDelay = (CustomListPreference) d;
            // Labels come from buildOffsetListMs and stored values from buildOffsetList.
            // ListPreference pairs them by index, so both lists must match in length and order.
            audioDelay.setEntries(toCharSequences(AppController.getInstanceWithContext(getActivity()).buildOffsetListMs()));
            audioDelay.setEntryValues(intsToCharSequences(AppController.getInstanceWithContext(getActivity()).buildOffsetList()));
        }

        Preference d2 = findPreference("audio_delay_live");

        if (d2 != null) {
            ListPreference audioDelay = (CustomListPreference) d2;
            audioDelay.setEntries(toCharSequences(AppController.getInstanceWithContext(getActivity()).buildOffsetListMs()));
            audioDelay.setEntryValues(intsToCharSequences(AppController.getInstanceWithContext(getActivity()).buildOffsetList()));
        }

        Preference d3 = findPreference("audio_delay_ac3");

        if (d3 != null) {
            ListPreference audioDelay = (CustomListPreference) d3;
            audioDelay.setEntries(toCharSequences(AppController.getInstanceWithContext(getActivity()).buildOffsetListMs()));
            audioDelay.setEntryValues(intsToCharSequences(AppController.getInstanceWithContext(getActivity()).buildOffsetList()));
        }

        SettingsBaseFragment.attachSummaryListener(findPreference("audio_device"));
        SettingsBaseFragment.attachSummaryListener(findPreference("default_audio"));
        SettingsBaseFragment.attachSummaryListener(findPreference("default_subtitles"));
        SettingsBaseFragment.attachSummaryListener(findPreference("default_vol"));
        SettingsBaseFragment.attachSummaryListener(findPreference("audio_delay_global"));
        SettingsBaseFragment.attachSummaryListener(findPreference("audio_delay_ac3"));
        SettingsBaseFragment.attachSummaryListener(findPreference("resampler"));
        SettingsBaseFragment.attachSummaryListener(findPreference("subtitle_color"));
        SettingsBaseFragment.attachSummaryListener(findPreference("subtitle_size"));

        // The live delay is shown only on legacy builds. The null check keeps screens without this
        // key from failing.
        if (findPreference("audio_delay_live") != null) {
            SettingsBaseFragment.attachSummaryListener(findPreference("audio_delay_live"));
            findPreference("audio_delay_live").setVisible(AppController.getInstanceWithContext(getActivity()).isLegacyBuild());
        }
    }
}
