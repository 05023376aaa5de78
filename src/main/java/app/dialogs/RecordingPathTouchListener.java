/*
 * Handles touches on the recording-path dialog controls. Action 0 opens the RecordingPathDialog2
 * editor, and any other action opens a dialog asking how to remove paths. Both paths save the
 * owner's selection first.
 */
package app.dialogs;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dvbc.tv.player.R;

public final class RecordingPathTouchListener implements android.view.View.OnTouchListener {
    public final int action;
    public final RecordingPathDialog owner;

    public RecordingPathTouchListener(RecordingPathDialog dialog, int action) {
        this.action = action;
        this.owner = dialog;
    }

    @Override
    public final boolean onTouch(android.view.View view, android.view.MotionEvent event) {
        // Only the initial press acts, and moves and releases are ignored, so one gesture opens at
        // most one dialog.
        if (event.getActionMasked() != android.view.MotionEvent.ACTION_DOWN) {
            return false;
        }
        switch (action) {
            case 0: {
                owner.saveSelection();

                RecordingPathDialog2 editor = new RecordingPathDialog2();
                // The editor gets the host activity directly, before it is shown through the
                // owner's fragment manager.
                editor.activity = owner.getHostActivity();
                editor.show(owner.getFragmentManager(), "fragment_recordingpath_additional_dialog");
                break;
            }
            default: {
                owner.saveSelection();

                AlertDialog.Builder builder1 = new AlertDialog.Builder(owner.getHostActivity(), app.epg2.AppController.getInstanceWithContext(owner.getHostActivity()).getDialogTheme());
                builder1.setTitle(R.string.delete_recording_paths);
                builder1.setMessage(R.string.delete_recording_paths_msg);
                // The three buttons map to LocationActionListener codes 4, 5 and 6. Code 6 has no
                // case there, so Cancel only closes the dialog.
                builder1.setPositiveButton(R.string.delete_recording_paths_auto, new LocationActionListener(owner, 4));
                builder1.setNeutralButton(R.string.delete_recording_paths_reset, new LocationActionListener(owner, 5));
                builder1.setNegativeButton(R.string.cancel, new LocationActionListener(owner, 6));

                // A failure while creating or showing the dialog is swallowed.
                try {
                    AlertDialog dialog1 = builder1.create();
                    dialog1.show();
                } catch (Exception e) {
                    // IGNORE
                }
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
