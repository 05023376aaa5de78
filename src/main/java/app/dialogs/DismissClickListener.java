/*
 * Dialog button listener that dismisses the dialog whatever action code it holds: cases 0, 1 and
 * default all reach the same dismiss call.
 */
package app.dialogs;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final int action;

    public DismissClickListener(int action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
            case 1:
            default:
                dialog.dismiss();
                return;
        }
    }
}
