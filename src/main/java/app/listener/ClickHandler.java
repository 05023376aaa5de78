/*
 * Chooses its action by the runtime type of target, which depends on the constructor that was
 * used.
 */
package app.listener;

import android.view.View;

import app.dialog.PlayerBaseActivity;
import app.dialogs.PremiumDialog;

/**
 * Clicks on the teletext keypad, which enter the key's digit, and on the premium dialog's buy
 * image, which starts the purchase.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int digit;
    public final int mode;
    public final Object target;

    public ClickHandler(int digit, int mode, PlayerBaseActivity activity) {
        this.digit = digit;
        this.mode = mode;
        this.target = activity;
    }

    public ClickHandler(PremiumDialog dialog, int mode) {
        // -1 marks that no digit belongs to the premium form.
        this.digit = -1;
        this.mode = mode;
        this.target = dialog;
    }

    @Override
    public void onClick(View view) {
        // The premium check comes first. Any other target is cast to PlayerBaseActivity, and a
        // missing teletext view makes the click do nothing.
        if (target instanceof PremiumDialog) {
            PremiumDialog.startPurchase((PremiumDialog) target);
        } else if (((PlayerBaseActivity) target).teletextView != null) {
            ((PlayerBaseActivity) target).teletextView.enterDigit(digit);
        }
    }
}
