/*
 * Creates an AlertDialog from the builder it holds and shows it when run.
 */
package app.dialogs;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

public final class DialogShowTask implements Runnable {
    public final AlertDialog.Builder builder;

    public DialogShowTask(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final void run() {
        Dialog dialog = builder.create();

        // If show throws, the exception is swallowed and no dialog appears.
        try {
            dialog.show();
        } catch (Exception e) {
            // IGNORE
        }
    }
}
