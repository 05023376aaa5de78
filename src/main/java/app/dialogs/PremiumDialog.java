/*
 * Offers the premium upgrade in an alert dialog with a clickable buy image, a buy-now button and a
 * later button. startPurchase launches the billing flow on the host activity; if that throws, it
 * logs the error and tries once more, logging a second failure as well, so no exception escapes.
 * The dialog uses a fixed player alert theme rather than the controller's dialog theme.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import app.listener.ClickHandler;
import app.ui.DialogFocusListener;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dvbc.tv.player.R;

public final class PremiumDialog extends BaseDialogFragment {
  public static void startPurchase(PremiumDialog owner) {
    try {
      MainActivityTV.launchBillingFlow(owner.getHostActivity());
    } catch (Exception e) {
      AppController.logException("Failed purchase 2", e);
      try {
        MainActivityTV.launchBillingFlow(owner.getHostActivity());
      } catch (Exception e2) {
        AppController.logException("Failed purchase 2", e2);
      }
    }
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final LayoutInflater factory = LayoutInflater.from(this.getHostActivity());
    final View dialogLayout = factory.inflate(R.layout.fragment_dialog_premium, null);

    dialogLayout.findViewById(R.id.imageViewBuy).setOnClickListener(new ClickHandler(this, 7));

    final AlertDialog premiumDialog = new AlertDialog.Builder(this.getHostActivity(), R.style.Theme_ZenroTec_Leanback_AlertDialog_Player)
            .setTitle(R.string.premium_available_title)
            .setView(dialogLayout)
            .setCancelable(true)
            .setPositiveButton(R.string.buy_now_option, new DialogButtonListener(this, 1))
            .setNegativeButton(R.string.buy_later, new DialogButtonListener(this, 0))
            .create();

    // Attached after create so the listener receives the built dialog.
    premiumDialog.setOnShowListener(new DialogFocusListener(this, premiumDialog, 1));

    return premiumDialog;
  }
}
