package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Passes a button of a message dialog to its callback: code 0 (positive) to onPositive, 1
 * (negative) to onNegative, 2 (neutral) to onNeutral.
 */
public final class ButtonClickListener implements DialogInterface.OnClickListener {
    public final MessageDialogFragment fragment;
    public final int code;

    public ButtonClickListener(MessageDialogFragment fragment, int code) {
        this.fragment = fragment;
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogCallback callback = fragment.callback;
        if (callback == null)
            return;
        if (code == 0)
            callback.onPositive((Dialog) dialog);
        else if (code == 1)
            callback.onNegative((Dialog) dialog);
        else
            callback.onNeutral();
    }
}
