/*
 * Asks for a recording path to add and whether directories are kept up to date automatically. The
 * text box is prefilled from the movie directory preference, and the checkbox from
 * check_autoupdatedirs. Checkbox changes go to a LocationChecker with mode 1. OK hands the layout
 * and the checkbox to a PathHandler, and cancel uses a DismissClickListener with mode 0.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import app.ui.ProfilePreferences;

import de.zenrotec.dvbc.tv.player.R;

public final class RecordingPathDialog2 extends BaseDialogFragment {
  public static String lastPath;
  /**
   * Kept in a public field so that the text box stays reachable after the dialog is built.
   */
  public EditText pathField;

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final LayoutInflater factory = LayoutInflater.from(this.getHostActivity());
    final View customView = factory.inflate(R.layout.fragment_dialog_recordingpath_additional, null);

    this.pathField = customView.findViewById(R.id.editTextDefaultPath);

    String dir = ProfilePreferences.getInstance().getString2("edittext_movie_dir", "/hdd/movie").trim();
    // Appends a trailing slash when one is missing: with no stored value, the default /hdd/movie
    // becomes /hdd/movie/, while a stored /hdd/movie/ stays unchanged.
    if (!dir.endsWith("/")) dir += "/";
    this.pathField.setText(dir);

    final CheckBox check = customView.findViewById(R.id.checkBoxKeepUpdated);
    check.setChecked(ProfilePreferences.getInstance().getBoolean2("check_autoupdatedirs", false));
    check.setOnCheckedChangeListener(new LocationChecker(this, 1));

    final AlertDialog.Builder builder = new AlertDialog.Builder(this.getHostActivity(),
      AppController.getInstanceWithContext(this.getHostActivity()).getDialogTheme());
    return builder
            .setTitle(R.string.update_recording_paths)
            .setView(customView)
            .setCancelable(true)
            .setPositiveButton(R.string.add_now, new PathHandler(this, customView, check))
            .setNegativeButton(R.string.cancel, new DismissClickListener(0))
            .create();
  }

}
