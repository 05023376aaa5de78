package com.google.android.material.datepicker;

import android.view.View;

import app.dialogs.EventPopupDialog;

/** A click on the event popup's title bar (kind 1) closes the popup. */
public final class e_2 implements View.OnClickListener {
    public final EventPopupDialog dialog;
    public final int kind;

    public e_2(EventPopupDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
