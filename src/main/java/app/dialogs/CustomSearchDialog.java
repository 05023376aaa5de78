/*
 * Shows one text box for a free-text search query, prefilled with the query last saved under the
 * profile preference key customsearch. OK passes the box to the shared click handler under mode
 * 13, and cancel goes to the shared listener under mode 9.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import app.model2.EpgEvent2;
import app.ui.DialogClickHandler;
import app.ui.DialogClickListener;
import app.ui.ProfilePreferences;

import de.zenrotec.dvbc.tv.player.R;

public final class CustomSearchDialog extends BaseDialogFragment {
  public EpgEvent2 searchFilter;

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final LayoutInflater factory = LayoutInflater.from(this.getHostActivity());
    final View customView = factory.inflate(R.layout.fragment_dialog_customsearch, null);

    final EditText queryBox = customView.findViewById(R.id.editTextSearchQuery);

    final AlertDialog builder = new AlertDialog.Builder(this.getHostActivity(), AppController.getInstanceWithContext(this.getHostActivity()).getDialogTheme())
            .setTitle(R.string.custom_search)
            .setView(customView)
            .setCancelable(true)
            .setPositiveButton(R.string.ok, new DialogClickHandler(this, queryBox, 13))
            .setNegativeButton(R.string.cancel, new DialogClickListener(this, 9))
            .create();

    // getString2 falls back to an empty string when the key is missing. The null and length checks
    // then leave the box untouched, so only a non-empty earlier query is prefilled.
    String customSearch = ProfilePreferences.getInstanceFor(this.getHostActivity()).getString2("customsearch", "");
    if (customSearch != null && customSearch.length() > 0) queryBox.setText(customSearch);
    return builder;
  }
}
