/*
 * Handles dialog buttons of the manage-paths dialog by mode. Mode 0 writes location state from the
 * current tree to the database and opens a fresh dialog with refreshRequested set. Mode 1 signals
 * LOCATIONS_CHANGED through the controller and cancels, and any other mode saves through
 * updateLocations.
 */
package app.dialogs;

import android.content.DialogInterface;

import app.epg2.AppController;

public final class LocationDialogListener implements DialogInterface.OnClickListener {
  public final ManagePathsDialog owner;
  public final int mode;

  public LocationDialogListener(ManagePathsDialog parent, int mode) {
    this.mode = mode;
    this.owner = parent;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (this.mode) {
      case 0:
        AppController.getInstanceWithContext(owner.getHostActivity()).database.setLocationsEnabled(this.owner.collectPaths(this.owner.rootNode, true), false);
        final ManagePathsDialog nextDialog = new ManagePathsDialog();
        nextDialog.activity = owner.getActivity();
        nextDialog.refreshRequested = true;
        // If showing the new dialog fails, the exception is swallowed and nothing else happens.
        try {
          nextDialog.show(owner.getFragmentManager(), "fragment_recordingpath_dialog");
        } catch (Exception ignored) {
        }
        break;
      case 1:
        AppController.getInstanceWithContext(owner.getHostActivity()).runDeferred(null, "LOCATIONS_CHANGED");
        dialog.cancel();
        break;
      default:
        owner.updateLocations();
        break;
    }
  }

}
