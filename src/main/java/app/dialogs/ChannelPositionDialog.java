/*
 * Builds an alert dialog that asks for a new numeric position, prefilled from the public position
 * field, which must be set before the dialog is created. Confirming passes the text box to the
 * shared click handler under mode 12, and cancelling goes to the shared listener under mode 8.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import app.model2.Bouquet;
import app.model2.Service2;
import app.ui.DialogClickHandler;
import app.ui.DialogClickListener;

import de.zenrotec.dvbc.tv.player.R;

public final class ChannelPositionDialog extends BaseDialogFragment {
  public Bouquet channel;
  public boolean useRelative;
  public int position;
  public Service2 service;

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final LayoutInflater factory = LayoutInflater.from(this.getHostActivity());
    final View customView = factory.inflate(R.layout.fragment_dialog_position, null);

    final EditText valueBox = customView.findViewById(R.id.editTextPosition);

    final AlertDialog dialog = new AlertDialog.Builder(this.getHostActivity(), AppController.getInstanceWithContext(this.getHostActivity()).getDialogTheme())
            .setTitle(R.string.svc_change_pos)
            .setView(customView)
            .setCancelable(true)
            .setPositiveButton(R.string.ok, new DialogClickHandler(this, valueBox, 12))
            .setNegativeButton(R.string.cancel, new DialogClickListener(this, 8))
            .create();

    // With position 5 the box shows "5" whether or not the channel is a radio bouquet. A null
    // channel takes the second branch, and an unassigned position shows "0".
    if (channel != null && channel.isRadio) valueBox.setText("" + (position + 0));
    else valueBox.setText("" + position);

    return dialog;
  }
}
