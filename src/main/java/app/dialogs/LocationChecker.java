/*
 * Writes the box state to the profile preferences on every toggle, whether or not the dialog is
 * confirmed later. PathHandler writes the same key again on confirm.
 */
package app.dialogs;

import android.widget.CompoundButton;

import app.ui.ProfilePreferences;

/** The "keep recording paths updated" box stores its state at once. */
public final class LocationChecker implements CompoundButton.OnCheckedChangeListener {
  public final RecordingPathDialog2 dialog;
  public final int kind;

  public LocationChecker(RecordingPathDialog2 dialog, int kind) {
    this.dialog = dialog;
    this.kind = kind;
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean checked) {
    ProfilePreferences.getInstance().putBoolean("check_autoupdatedirs", checked);
  }
}
