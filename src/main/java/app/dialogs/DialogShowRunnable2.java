/*
 * Creates an AlertDialog from the stored builder and shows it when run; creation waits until run,
 * so the builder can still be changed after construction.
 */
package app.dialogs;

import androidx.appcompat.app.AlertDialog;

public final class DialogShowRunnable2 implements Runnable {
    public final AlertDialog.Builder builder;

    public DialogShowRunnable2(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void run() {
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
