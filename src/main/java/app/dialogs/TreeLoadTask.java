/*
 * Does one of two jobs on a RecordingPathDialog, chosen by action. Code 0 rebuilds the location
 * tree in the dialog. Any other code creates the adding-directories progress dialog and stores it
 * on the owner. The rebuild seeds pendingItems from the loader entries and replaces any earlier
 * tree view. It then builds nodes from loader.tree through addTreeNodes, shows the tree in place
 * of the loading bar, and records the collected items as the owner's locations. Because it changes
 * views, it must run on the UI thread.
 */
package app.dialogs;

import android.view.View;
import android.widget.RelativeLayout;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import de.zenrotec.dvbc.tv.player.R;

import java.util.List;

import app.locations.LocationTree;
import app.model2.LocationEntry;

public final class TreeLoadTask implements Runnable {
    public final int action;
    public final RecordingPathDialog owner;

    public TreeLoadTask(RecordingPathDialog dialog, int action) {
        this.action = action;
        this.owner = dialog;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                // pendingItems is filled only while it is empty, so it keeps the first load's
                // entries across rebuilds.
                if (owner.pendingItems.size() == 0) {
                    owner.pendingItems.addAll(owner.loader.entries);
                }

                // The earlier tree is detached and the container emptied, so a rebuild doesn't add
                // a second tree view.
                if (owner.treeView != null) {
                    owner.treeView.removeNode(owner.rootNode);
                    RelativeLayout container = owner.dialogView.findViewById(R.id.treecontainer);
                    container.removeAllViews();
                }

                View view = owner.dialogView.findViewById(R.id.treecontainer);
                owner.rootNode = TreeNode.root();

                // movieDir and the default-path label go to addTreeNodes for each top-level entry,
                // along with the fixed true and 0 arguments.
                String movieDir = app.epg2.AppController.getInstanceWithContext(owner.getHostActivity()).getMovieDir(true);
                String defaultPath = owner.getHostActivity().getString(R.string.location_default);

                // With no loader or no tree, the root stays empty and an empty tree view is still
                // attached.
                if (!(owner.loader == null || owner.loader.tree == null)) {
                    for (LocationEntry entry : (List<LocationEntry>) owner.loader.tree) {
                        owner.addTreeNodes(entry, owner.rootNode, view, movieDir, defaultPath, true, 0);
                    }
                }

                owner.treeView = new AndroidTreeView(owner.getActivity(), owner.rootNode);
                owner.treeView.setDefaultAnimation(false);
                owner.treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
                owner.treeView.setDefaultViewHolder(de.zenrotec.dreamepg.treeview.IconTreeItemHolderSelectable.class);
                owner.treeView.setUseAutoToggle(true);
                owner.treeView.setSelectionModeEnabled(true);

                RelativeLayout relativeLayout = owner.dialogView.findViewById(R.id.treecontainer);
                relativeLayout.addView(owner.treeView.getView());

                // expandSelected runs before the tree is made visible, and expandParents runs
                // after locations are collected. Both run only when a default node exists.
                if (owner.defaultNode != null) {
                    LocationTree.expandSelected(owner.treeView, owner.defaultNode);
                }

                owner.dialogView.findViewById(R.id.treecontainer).setVisibility(View.VISIBLE);
                owner.dialogView.findViewById(R.id.progressBarLoadingTV).setVisibility(View.GONE);

                // locations is taken from the freshly built tree. LocationActionListener later
                // compares a saved selection against it.
                owner.locations = owner.collectItems(owner.rootNode, false);

                if (owner.defaultNode != null) {
                    LocationTree.expandParents(owner.treeView, owner.defaultNode);
                }
                break;
            }
            default: {
                owner.progressDialog = app.epg2.AppController.getInstanceWithContext(owner.getHostActivity()).createProgressDialog(owner.getHostActivity(), R.string.adding_directories);
                break;
            }
        }
    }
}
