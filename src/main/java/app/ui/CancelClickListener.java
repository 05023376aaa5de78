/*
 * Click handler that cancels the dialog for any mode other than 0; mode 0 leaves the dialog as it
 * is.
 */
package app.ui;

import android.content.DialogInterface;

import app.dialogs.PiconUpdateDialog;
import app.dialogs.TimerConflictDialog;

public final class CancelClickListener implements DialogInterface.OnClickListener {

    public final int mode;

    public CancelClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            // Mode 0 ignores the click entirely.
            case 0:
                break;
            case 1: {
                int conflictMode = TimerConflictDialog.MODE_DEFAULT;
                dialog.cancel();
                break;
            }
            default: {
                int piconMode = PiconUpdateDialog.DEFAULT_MODE;
                dialog.cancel();
                break;
            }
        }
    }
}
