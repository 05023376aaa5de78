/*
 * Performs view updates for the manage-paths dialog as a Runnable selected by mode, so it must run
 * on the UI thread. Mode 0 rebuilds the location tree from the owner's treeManager and swaps it
 * into the tree container. Mode 1 reloads locations from the database into a new LocationTree and
 * re-enables the three buttons, and any other mode shows the loading spinner. A rebuild therefore
 * shows whatever the most recent mode 1 loaded.
 */
package app.dialogs;

import android.view.View;
import android.widget.RelativeLayout;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import app.epg2.AppController;
import app.locations.LocationTree;
import app.model2.LocationEntry;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.data.IconTreeItemHolderSelectableTV;
import de.zenrotec.dvbc.tv.player.R;

public final class LocationTreeUpdater implements Runnable {
  public final ManagePathsDialog owner;
  public final int mode;

  public LocationTreeUpdater(ManagePathsDialog owner, int mode) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override
  public void run() {
    switch (this.mode) {
      case 0:
        // knownLocations is filled only while it is empty, so it keeps the entries of the first
        // tree seen, and later rebuilds leave it alone.
        if (this.owner.knownLocations.isEmpty()) {
          this.owner.knownLocations.addAll(this.owner.treeManager.entries);
        }
        // The previous tree is detached and the container emptied first, so repeated rebuilds do
        // not stack tree views.
        if (this.owner.treeView != null) {
          this.owner.treeView.removeNode(this.owner.rootNode);
          ((RelativeLayout) this.owner.rootView.findViewById(R.id.treecontainer)).removeAllViews();
        }
        View fragmentContainerTV2 = this.owner.rootView.findViewById(R.id.treecontainer);
        this.owner.rootNode = TreeNode.root();

        // The default movie directory and the localized default label are passed to every
        // top-level addLocationNode call.
        String defaultPath = AppController.getInstanceWithContext(this.owner.getHostActivity()).getMovieDir(true);
        String recordingSubdir = this.owner.getHostActivity().getString(R.string.location_default);

        final LocationTree locationTree = this.owner.treeManager;
        // A missing LocationTree or tree list leaves the root empty, and the empty tree is still
        // shown.
        if (locationTree != null && locationTree.tree != null) {
          for (LocationEntry root : (java.util.List<LocationEntry>) locationTree.tree) {
            this.owner.addLocationNode(root, this.owner.rootNode, fragmentContainerTV2, defaultPath, recordingSubdir, true, 0);
          }
        }

        this.owner.treeView = new AndroidTreeView(this.owner.getActivity(), this.owner.rootNode);
        this.owner.treeView.setDefaultAnimation(false);
        this.owner.treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        this.owner.treeView.setDefaultViewHolder(IconTreeItemHolderSelectableTV.class);
        this.owner.treeView.setUseAutoToggle(true);
        this.owner.treeView.setSelectionModeEnabled(true);
        ((RelativeLayout) this.owner.rootView.findViewById(R.id.treecontainer)).addView(this.owner.treeView.getView());

        // expandSelected runs before the container is shown, and expandParents runs again after
        // the path snapshots, both on the default node.
        if (this.owner.defaultNode != null) {
          LocationTree.expandSelected(this.owner.treeView, this.owner.defaultNode);
        }
        this.owner.rootView.findViewById(R.id.treecontainer).setVisibility(View.VISIBLE);
        this.owner.rootView.findViewById(R.id.progressBarLoadingTV).setVisibility(View.GONE);

        // Both snapshots are taken right after the build, so they hold the unchecked and checked
        // paths before the user changes anything.
        this.owner.disabledLocations = this.owner.collectPaths(this.owner.rootNode, false);
        this.owner.enabledLocations = this.owner.collectPaths(this.owner.rootNode, true);

        if (this.owner.defaultNode != null) {
          LocationTree.expandParents(this.owner.treeView, this.owner.defaultNode);
        }
        break;
      case 1:
        // The old directory views are removed before the reload, so stale entries do not stay on
        // screen.
        this.owner.dirsContainer.removeAllViews();
        // Locations for the profile returned by getActiveProfileIfOther are loaded before the new
        // LocationTree is constructed.
        AppController.getInstanceWithContext(this.owner.getHostActivity()).database.loadLocations(ProfilePreferences.getInstanceFor(
          this.owner.getHostActivity()).getActiveProfileIfOther(), false);
        this.owner.treeManager = new LocationTree(this.owner.getHostActivity(), true);
        this.owner.refreshButton.setEnabled(true);
        this.owner.ftpButton.setEnabled(true);
        this.owner.reinitButton.setEnabled(true);
        // rootView or the spinner may be absent, so both are checked for null before the spinner
        // is hidden.
        if (this.owner.rootView != null && this.owner.rootView.findViewById(R.id.progressBarLoadingTV) != null)
          this.owner.rootView.findViewById(R.id.progressBarLoadingTV).setVisibility(View.GONE);
        break;
      default:
        // Uses the same null checks as mode 1, this time to show the spinner while work is
        // pending.
        if (this.owner.rootView != null && this.owner.rootView.findViewById(R.id.progressBarLoadingTV) != null)
          this.owner.rootView.findViewById(R.id.progressBarLoadingTV).setVisibility(View.VISIBLE);
        break;
    }
  }
}
