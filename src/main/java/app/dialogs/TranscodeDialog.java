/*
 * Asks whether to stream or transcode, and lets the user pick custom transcoding parameters. The
 * caller fills the public fields before the dialog is created, and TranscodeClickListener reads
 * them when the transcode button is pressed. onCreateDialog restores the saved choice between
 * custom and default. In custom mode it also preselects each spinner by searching its values array
 * for the stored preference.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import app.model2.EpgEvent2;
import app.model2.Service2;
import app.ui.ProfilePreferences;
import app.ui.DialogClickListener;

import de.zenrotec.dvbc.tv.player.R;

public final class TranscodeDialog extends BaseDialogFragment {

    public EpgEvent2 sourceEvent;
    /**
     * A non-null file name makes transcoding run as a file task instead of playing the channel
     * described by the other fields.
     */
    public String fileName = null;
    public String channelName;
    public int eventId;
    public Service2 service;
    public boolean streamOnly;
    public boolean transcodeEnabled;

    /**
     * Shows or hides the whole transcoding_settings section; GONE also removes its space from the
     * layout.
     */
    public static void setTranscodingVisible(View rootView, boolean visible) {
        if (visible)
            rootView.findViewById(R.id.transcoding_settings).setVisibility(View.VISIBLE);
        else
            rootView.findViewById(R.id.transcoding_settings).setVisibility(View.GONE);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getHostActivity());
        View rootView = inflater.inflate(R.layout.fragment_dialog_transcoding, null);
        RadioButton radioButtonCustom = rootView.findViewById(R.id.radioButtonCustom);
        Spinner spinnerFramerate = rootView.findViewById(R.id.spinner_wizard_transcode_framerate);
        Spinner spinnerBitrate = rootView.findViewById(R.id.spinner_wizard_transcode_bitrate);
        Spinner spinnerResolution = rootView.findViewById(R.id.spinner_wizard_transcode_resolution);
        Spinner spinnerCodec = rootView.findViewById(R.id.spinner_wizard_transcode_codec);
        String[] framerateValues = getSafeResources().getStringArray(R.array.pref_transcoding_framerate_value);
        String[] bitrateValues = getSafeResources().getStringArray(R.array.pref_transcoding_bitrate_value);
        String[] resolutionValues = getSafeResources().getStringArray(R.array.pref_transcoding_resolution);
        String[] codecValues = getSafeResources().getStringArray(R.array.pref_transcoding_codec);
        // Both listeners are attached before the setChecked calls below, so restoring the saved
        // state can reach them when the checked state changes.
        radioButtonCustom.setOnCheckedChangeListener(new CheckedVisibilityListener(this, rootView, 0));
        RadioButton radioButtonDefault = rootView.findViewById(R.id.radioButtonDefault);
        radioButtonDefault.setOnCheckedChangeListener(new CheckedVisibilityListener(this, rootView, 1));

        boolean enabled = ProfilePreferences.getInstanceFor(getHostActivity()).getBoolean2("transcoding_params_enabled", false);
        if (enabled) {
            radioButtonCustom.setChecked(true);
            setTranscodingVisible(rootView, true);
        } else {
            radioButtonCustom.setChecked(false);
            setTranscodingVisible(rootView, false);
        }

        // The spinners are preselected only in custom mode; otherwise they keep their initial
        // positions.
        if (radioButtonCustom.isChecked()) {
            // Each lookup counts pos up to the first entry that equals the stored value, so a
            // match at the third entry gives pos 2. With no match the loop runs out and a fixed
            // fallback is used: 3 here, 0 for resolution and codec, and 5 for bitrate. Framerate
            // and bitrate entries are parsed as integers, so every entry must be numeric.
            int fr = ProfilePreferences.getInstanceFor(getHostActivity()).getIntValue(29970, "transcoding_framerate");

            int pos = 0;
            boolean found = false;
            for (String frameraten : framerateValues) {
                if (Integer.parseInt(frameraten) == fr) {
                    found = true;
                    break;
                }
                pos++;
            }
            if (found)
                spinnerFramerate.setSelection(pos);
            else
                spinnerFramerate.setSelection(3);

            // Resolution and codec are compared as strings, so a stored value must match an entry
            // exactly, including case.
            String res = ProfilePreferences.getInstanceFor(getHostActivity()).getString2("transcoding_resolution", "1280x720");

            pos = 0;
            found = false;
            for (String aResolution : resolutionValues) {
                if (aResolution.equals(res)) {
                    found = true;
                    break;
                }
                pos++;
            }
            if (found)
                spinnerResolution.setSelection(pos);
            else
                spinnerResolution.setSelection(0);

            String codec = ProfilePreferences.getInstanceFor(getHostActivity()).getString2("transcoding_codec", "Auto");

            pos = 0;
            found = false;
            for (String codecValue : codecValues) {
                if (codecValue.equals(codec)) {
                    found = true;
                    break;
                }
                pos++;
            }
            if (found)
                spinnerCodec.setSelection(pos);
            else
                spinnerCodec.setSelection(0);

            // Bitrate defaults to 500000 when no preference is stored, and it is matched the same
            // way as framerate.
            int bitrate = ProfilePreferences.getInstanceFor(getHostActivity()).getIntValue(500000, "transcoding_bitrate");

            pos = 0;
            found = false;
            for (String bitraten : bitrateValues) {
                if (Integer.parseInt(bitraten) == bitrate) {
                    found = true;
                    break;
                }
                pos++;
            }
            if (found)
                spinnerBitrate.setSelection(pos);
            else
                spinnerBitrate.setSelection(5);
        }

        // The positive button streams through DialogClickListener. The neutral button transcodes
        // and receives the widgets and value arrays, so it can save the selection when it is
        // clicked.
        return new AlertDialog.Builder(getHostActivity(), AppController.getInstanceWithContext(getHostActivity()).getDialogTheme()).setTitle(R.string.stream_or_transcode)
                .setView(rootView)
                .setCancelable(true).setPositiveButton(R.string.stream_or_transcode_stream,
                        new DialogClickListener(this, 16))
                .setNeutralButton(R.string.stream_or_transcode_transcode, new TranscodeClickListener(this, radioButtonCustom, framerateValues, spinnerFramerate,
                        bitrateValues, spinnerBitrate, resolutionValues, spinnerResolution, codecValues, spinnerCodec)).create();
    }
}
