/*
 * Opens a themed single-choice list dialog for the autotimer's unique-description setting. Items
 * come from the constructor, and the picked row goes to DialogClickHandler with this listener, the
 * adapter and selector 6. The other list listeners use 1, 4 and 5 for their own settings.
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

public final class UniqueDescClickListener implements View.OnClickListener {
  public final AutotimerEditFragment fragment;
  public final String[] items;
  /**
   * Text view held so that DialogClickHandler can reach it through this listener.
   */
  public final TextView textView;

  public UniqueDescClickListener(AutotimerEditFragment autotimerEditFragment, String[] items, TextView textView) {
    this.fragment = autotimerEditFragment;
    this.items = items;
    this.textView = textView;
  }

  @Override
  public final void onClick(View view) {
    boolean invalidate = DreamFragment.invalidateCache;
    AutotimerEditFragment autotimerEditFragment = this.fragment;
    autotimerEditFragment.getClass();
    // The theme is taken from AppController via the clicked view's context.
    int theme = AppController.getInstanceWithContext(view.getContext()).getDialogTheme();
    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(), theme);
    builder.setTitle(R.string.autotimer_unique_desc);
    autotimerEditFragment.getClass();
    // One dialog_select_item row per item, in array order.
    ArrayAdapter adapter = new ArrayAdapter(view.getContext(), R.layout.dialog_select_item);
    adapter.addAll(this.items);
    builder.setAdapter(adapter, new DialogClickHandler(this, adapter, 6));
    // Labelled cancel with no listener, so it only dismisses the dialog.
    builder.setPositiveButton(R.string.cancel, null);
    Dialog dialog = builder.create();
    // A failure to show the dialog is swallowed; the click then has no effect.
    try {
      dialog.show();
    } catch (Exception ignored) {
    }
  }
}
