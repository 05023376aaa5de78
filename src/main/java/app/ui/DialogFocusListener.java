/*
 * When an AlertDialog appears, moves focus to its positive button, using the behaviour chosen by
 * the mode number given at construction.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.dialog.MessageDialogFragment;

public final class DialogFocusListener implements DialogInterface.OnShowListener {
    public final int mode;
    public final Object owner;
    public final AlertDialog dialog;

    public DialogFocusListener(Object p1, AlertDialog p2, int numVal) {
        this.mode = numVal;
        this.owner = p1;
        this.dialog = p2;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Mode 0 first makes the button focusable, in touch mode too, so that requestFocus can
        // succeed; mode 1 only requests focus; any other mode casts owner to MessageDialogFragment
        // and focuses only when that fragment has positive text.
        switch (mode) {
            case 0:
                // -1 is DialogInterface.BUTTON_POSITIVE.
                final View view = dialog.getButton(-1);
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                break;
            case 1:
                dialog.getButton(-1).requestFocus();
                break;
            default:
                if (((MessageDialogFragment)owner).positiveText != null) {
                    dialog.getButton(-1).requestFocus();
                }
                break;
        }
    }
}
