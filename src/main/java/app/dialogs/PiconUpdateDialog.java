/*
 * A confirmation dialog asks whether to update picons, using the dialog theme from AppController.
 * OK hands off to a DialogClickHandler with code 17 and the host activity, and Cancel goes to a
 * CancelClickListener with code 2. The dialog stays cancelable by back.
 */
package app.dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dvbc.tv.player.R;

import app.ui.CancelClickListener;
import app.ui.DialogClickHandler;

public final class PiconUpdateDialog extends BaseDialogFragment {
    public static final int DEFAULT_MODE = 0;
    public android.app.ProgressDialog progressDialog;

    @Override
    public final android.app.Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
        Activity activity = getHostActivity();

        return new AlertDialog.Builder(getHostActivity(), app.epg2.AppController.getInstanceWithContext(getHostActivity()).getDialogTheme())
                .setTitle(R.string.update_picons_title)
                .setMessage(R.string.update_picons_text)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogClickHandler(this, activity, 17))
                .setNegativeButton(R.string.cancel, new CancelClickListener(2))
                .create();
    }
}
