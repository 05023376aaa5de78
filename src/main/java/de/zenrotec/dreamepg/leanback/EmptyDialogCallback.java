/*
 * Dialog callback whose four methods are all empty, for dialogs where pressing any button or
 * dismissing needs no follow-up.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Dialog;

import app.dialog.DialogCallback;

public final class EmptyDialogCallback implements DialogCallback {

    @Override
    public void onNegative(final Dialog dialog) {

    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onPositive(Dialog dialog) {


    }

    @Override
    public void onNeutral() {

    }
}
