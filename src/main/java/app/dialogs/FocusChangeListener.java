/*
 * Redirects focus in the manage-paths dialog when a watched view's focus changes. Mode 0 moves
 * focus to the first tree checkbox when the view loses focus to anything but the FTP button. Any
 * other mode moves focus to the reinit button on every change.
 */
package app.dialogs;

import android.view.View;

import de.zenrotec.dreamepg.data.IconTreeItemHolderSelectableTV;

public final class FocusChangeListener implements View.OnFocusChangeListener {
  public final ManagePathsDialog owner;
  public final int mode;

  public FocusChangeListener(ManagePathsDialog owner, int mode) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    switch (this.mode) {
      case 0:
        if (!hasFocus && !this.owner.ftpButton.hasFocus())
          IconTreeItemHolderSelectableTV.focusFirstCheckbox(this.owner.getHostActivity());
        break;
      default:
        this.owner.reinitButton.requestFocus();
        break;
    }
  }
}
