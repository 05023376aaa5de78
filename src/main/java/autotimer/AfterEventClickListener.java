/*
 * Opens a themed single-choice list dialog for the autotimer's after-event setting when its row is
 * clicked. The items shown come from the constructor, and a picked row is passed to
 * DialogClickHandler with this listener, the adapter and selector 1. The sibling list listeners
 * pass 5, 4 and 6 instead.
 */
package autotimer;

import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import app.imports.DreamFragment;
import app.ui.DialogClickHandler;

import de.zenrotec.dvbc.tv.player.R;

public final class AfterEventClickListener implements View.OnClickListener {
  public final AutotimerEditFragment fragment;
  public final String[] items;
  /**
   * Target text view held so that DialogClickHandler can reach it through this listener.
   */
  public final TextView textView;

  public AfterEventClickListener(AutotimerEditFragment autotimerEditFragment, String[] items, TextView textView) {
    this.fragment = autotimerEditFragment;
    this.items = items;
    this.textView = textView;
  }

  @Override
  public final void onClick(View view) {
    boolean invalidate = DreamFragment.invalidateCache;
    AutotimerEditFragment autotimerEditFragment = this.fragment;
    autotimerEditFragment.getClass();
    // The dialog theme comes from AppController, using the clicked view's context.
    int theme = AppController.getInstanceWithContext(view.getContext()).getDialogTheme();
    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(), theme);
    builder.setTitle(R.string.autotimer_afterevent);
    autotimerEditFragment.getClass();
    // Each item is shown as one row with the dialog_select_item layout, in array order.
    ArrayAdapter adapter = new ArrayAdapter(view.getContext(), R.layout.dialog_select_item);
    adapter.addAll(this.items);
    builder.setAdapter(adapter, new DialogClickHandler(this, adapter, 1));
    // The positive button is labelled with the cancel string and has no listener, so it only
    // dismisses the dialog.
    builder.setPositiveButton(R.string.cancel, null);
    Dialog dialog = builder.create();
    // Errors while showing, such as a window that is already gone, are swallowed, so the click
    // then does nothing.
    try {
      dialog.show();
    } catch (Exception ignored) {
    }
  }
}
