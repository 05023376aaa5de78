/*
 * Presents nine checkboxes from which the user picks which kinds of stored data to delete. Each
 * box is looked up once while the dialog is built. The boxes are kept in public fields, not
 * locals, so their checked states stay reachable after onCreateDialog returns. OK goes to the
 * shared click handler under mode 14, together with the host activity, and cancel goes to the
 * shared listener under mode 10.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import app.ui.DialogClickHandler;
import app.ui.DialogClickListener;

import de.zenrotec.dvbc.tv.player.R;

public final class DataDeleteDialog extends BaseDialogFragment {

  /**
   * Each of these fields is assigned only in onCreateDialog and stays null until the dialog has
   * been created.
   */
  public CheckBox epgBox;
  public CheckBox moviesBox;
  public CheckBox timerBox;
  public CheckBox coverBox;
  public CheckBox searchHistoryBox;
  public CheckBox locationsBox;
  public CheckBox bouquetsBox;
  public CheckBox providerBox;
  public CheckBox piconsBox;

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final LayoutInflater factory = LayoutInflater.from(this.getHostActivity());
    final Activity parent = this.getHostActivity();
    final View customView = factory.inflate(R.layout.fragment_dialog_datadelete, null);

    this.epgBox = customView.findViewById(R.id.checkBoxEPG);
    this.moviesBox = customView.findViewById(R.id.checkBoxMovies);
    this.timerBox = customView.findViewById(R.id.checkBoxTimer);
    this.piconsBox = customView.findViewById(R.id.checkBoxPicons);
    this.coverBox = customView.findViewById(R.id.checkBoxCover);
    this.searchHistoryBox = customView.findViewById(R.id.checkBoxSearchHistory);
    this.bouquetsBox = customView.findViewById(R.id.checkBoxBouquets);
    this.providerBox = customView.findViewById(R.id.checkBoxProvider);
    this.locationsBox = customView.findViewById(R.id.checkBoxLocations);

    final AlertDialog builder = new AlertDialog.Builder(this.getHostActivity(), AppController.getInstanceWithContext(this.getHostActivity()).getDialogTheme())
            .setTitle(R.string.delete_data)
            .setView(customView)
            .setCancelable(true)
            .setPositiveButton(R.string.ok, new DialogClickHandler(this, parent, 14))
            .setNegativeButton(R.string.cancel, new DialogClickListener(this, 10))
            .create();
    return builder;
  }

}
