/*
 * Every click dismisses the dialog it was built with; which view was clicked makes no difference.
 */
package app.dialogs;

import android.view.View;

/** A click on the event popup's title bar (kind 1) closes the popup. */
public final class PopupTitleClickListener implements View.OnClickListener {
    public final EventPopupDialog dialog;
    public final int kind;

    public PopupTitleClickListener(EventPopupDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
