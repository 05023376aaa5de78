/*
 * Handles the two buttons of the premium offer dialog: mode 0 cancels the dialog, and every other
 * mode starts the purchase through PremiumDialog.startPurchase.
 */
package app.dialogs;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
  public final PremiumDialog owner;
  public final int mode;

  public DialogButtonListener(PremiumDialog owner, int mode) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (this.mode) {
      case 0:
        dialog.cancel();
        break;
      default:
        PremiumDialog.startPurchase(owner);
        break;
    }
  }

}
