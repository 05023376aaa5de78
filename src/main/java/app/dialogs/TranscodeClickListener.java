/*
 * Handles the transcode button of TranscodeDialog. It saves whether custom transcoding parameters
 * are enabled and, if they are, the chosen framerate, bitrate, resolution and codec, then starts
 * the work. If fileName is set, a StreamFailedTask is queued for that file; otherwise the dialog's
 * channel is played with its event, service and flags.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.Spinner;

import app.epg2.AppController;
import app.task.StreamFailedTask;
import app.task.TaskManager;
import app.ui.ProfilePreferences;

public final class TranscodeClickListener implements DialogInterface.OnClickListener {
    public final TranscodeDialog dialog;
    public final RadioButton customRadio;
    /**
     * Each values array is indexed by the selected position of its spinner, so it must list its
     * values in the same order as that spinner's entries.
     */
    public final String[] framerateValues;
    public final Spinner framerateSpinner;
    public final String[] bitrateValues;
    public final Spinner bitrateSpinner;
    public final String[] resolutionValues;
    public final Spinner resolutionSpinner;
    public final String[] codecValues;
    public final Spinner codecSpinner;

    public TranscodeClickListener(TranscodeDialog dialog, RadioButton customRadio,
                           String[] framerateValues, Spinner framerateSpinner,
                           String[] bitrateValues, Spinner bitrateSpinner,
                           String[] resolutionValues, Spinner resolutionSpinner,
                           String[] codecValues, Spinner codecSpinner) {
        this.dialog = dialog;
        this.customRadio = customRadio;
        this.framerateValues = framerateValues;
        this.framerateSpinner = framerateSpinner;
        this.bitrateValues = bitrateValues;
        this.bitrateSpinner = bitrateSpinner;
        this.resolutionValues = resolutionValues;
        this.resolutionSpinner = resolutionSpinner;
        this.codecValues = codecValues;
        this.codecSpinner = codecSpinner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ProfilePreferences.getInstanceFor(this.dialog.getHostActivity()).putBoolean("transcoding_params_enabled", customRadio.isChecked());

        // The four values are written only in custom mode. In default mode the values stored
        // earlier stay in the preferences, but the enabled flag written above is false.
        if (customRadio.isChecked()) {
            int pos = framerateSpinner.getSelectedItemPosition();
            ProfilePreferences.getInstanceFor(this.dialog.getHostActivity()).putString("transcoding_framerate", framerateValues[pos]);

            int posBitrate = bitrateSpinner.getSelectedItemPosition();
            ProfilePreferences.getInstanceFor(this.dialog.getHostActivity()).putString("transcoding_bitrate", bitrateValues[posBitrate]);

            int posResolution = resolutionSpinner.getSelectedItemPosition();
            ProfilePreferences.getInstanceFor(this.dialog.getHostActivity()).putString("transcoding_resolution", resolutionValues[posResolution]);

            int posCodec = codecSpinner.getSelectedItemPosition();
            ProfilePreferences.getInstanceFor(this.dialog.getHostActivity()).putString("transcoding_codec", codecValues[posCodec]);
        }

        if (this.dialog.fileName != null)
            TaskManager.getInstanceForActivity(this.dialog.getHostActivity()).addTask(new StreamFailedTask("Transcode file", this.dialog.fileName, true, this.dialog.channelName, this.dialog.sourceEvent));
        else
            AppController.getInstanceWithContext(this.dialog.getHostActivity()).playChannel(this.dialog.getHostActivity(), this.dialog.eventId, this.dialog.service, true, this.dialog.streamOnly, this.dialog.transcodeEnabled, null, this.dialog.sourceEvent);

        // The dialog is cancelled only after the task or playback has been started from the
        // fragment's fields.
        dialog.cancel();
    }
}
