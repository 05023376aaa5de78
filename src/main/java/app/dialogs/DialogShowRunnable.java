/*
 * Builds an AlertDialog from a prepared builder and shows it when run.
 */
package app.dialogs;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

public final class DialogShowRunnable implements Runnable {
    public final AlertDialog.Builder builder;

    public DialogShowRunnable(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final void run() {
        Dialog dialog = builder.create();

        // Any exception from show is discarded, so a failed show leaves no dialog and raises
        // nothing to the caller.
        try {
            dialog.show();
        } catch (Exception e) {
            // IGNORE
        }
    }
}
