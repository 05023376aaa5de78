/*
 * Dialog fragment for choosing which recording locations are enabled. It shows a loading bar,
 * creates a LocationTree loader and reacts to AppController events to load the tree, show progress
 * and report how many folders were added or removed. addTreeNodes turns a LocationEntry tree into
 * selectable TreeNodes, and saveSelection walks those nodes back into two path lists that the
 * database marks enabled or disabled. The static RecordingPathDialog2.lastPath links it with
 * LocationSaveClickListener, and it stops listening in onDestroy.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import app.locations.LocationTree;
import app.model2.LocationEntry;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import de.zenrotec.dreamepg.treeview.IconTreeItemHolderSelectable;
import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RecordingPathDialog extends BaseDialogFragment implements
        PropertyChangeListener {
    public View dialogView;
    public List locations = new ArrayList();
    public AndroidTreeView treeView;
    public TreeNode rootNode;
    /**
     * A non-null loader is the condition for acting on LOCATIONS_TREE_DATA_AVAILABLE; it is
     * replaced after each add or delete result.
     */
    public LocationTree loader;
    /**
     * Node of the entry with id 0, set by addTreeNodes.
     */
    public TreeNode defaultNode;
    /**
     * Closed and cleared when a folder finish or delete finish event arrives.
     */
    public ProgressDialog progressDialog;
    public final ArrayList pendingItems = new ArrayList();

    /**
     * No host activity can be set or attached yet at construction, so the controller is fetched
     * with a null context; the matching removal is in onDestroy.
     */
    public RecordingPathDialog() {
        AppController.getInstanceWithContext(getHostActivity()).addListenerUnique(this);
    }

    /**
     * Recursively converts one LocationEntry and its children into TreeNodes under treeNode. Only
     * the top call passes isFirst true, so a top-level entry shows its full path. An entry whose
     * path equals rootPath shows rootName instead, and deeper entries keep their own name.
     */
    public void addTreeNodes(LocationEntry node, TreeNode treeNode, View dialogView, String rootPath,
                              String rootName, boolean isFirst, int level) {
        int res = 0;

        String name = node.getName();

        String id = node.path;

        // The root path gets its own display name
        if (rootPath.equals(id)) {
            name = rootName;
        } else {
            if (isFirst) {
                name = id;
            }
        }

        // Id 0 gets the selected-folder icon and any other id the plain folder icon; a support
        // folder overrides both.
        if (node.id == 0)
            res = R.string.ic_folder_sel;
        else
            res = R.string.ic_folder;

        if (node.supportFolder) {
            res = R.string.ic_support_folder;
        }

        IconTreeItemHolderSelectable.IconTreeItemSelectable selectable = new IconTreeItemHolderSelectable.IconTreeItemSelectable(res,
                id, name, (node.supportFolder));

        TreeNode currentNode = new TreeNode(selectable);
        currentNode.setSelected(node.selected);

        selectable.node = currentNode;

        treeNode.addChildren(currentNode);

        // Children are attached under the current node in the entry's child order, so the tree is
        // built top-down.
        for (Iterator it = node.children.iterator(); it.hasNext(); ) {
            LocationEntry entry = (LocationEntry) it.next();

            if (!entry.equals(null))
                addTreeNodes(entry, currentNode, dialogView, rootPath, rootName, false, 0);
        }

        // If several entries have id 0, the last one reached in this depth-first walk becomes
        // defaultNode.
        if (node.id == 0) {
            defaultNode = currentNode;
        }
    }

    /**
     * Depth-first walk that gathers the paths of nodes whose selected state equals selected. A
     * node counts only if it has a non-null child list and an IconTreeItemHolderSelectable view
     * holder, and support folders are skipped. For example, with children A selected and B not,
     * true yields A and false yields B, each only if its holder qualifies.
     */
    public ArrayList collectItems(TreeNode treeNode, boolean selected) {

        ArrayList result = new ArrayList();

        if (treeNode != null) {

            if (treeNode.getChildren() != null) {
                for (TreeNode child : treeNode.getChildren()) {
                    result.addAll(collectItems(child, selected));
                }

                // The parent is tested after its children, so each parent's path follows those of
                // its children in the list.
                if (treeNode.isSelected() == selected) {

                    if (treeNode.getViewHolder() != null
                            && treeNode.getViewHolder() instanceof IconTreeItemHolderSelectable) {
                        IconTreeItemHolderSelectable holder = (IconTreeItemHolderSelectable) treeNode
                                .getViewHolder();

                        if (!holder.treeItem.supportFolder) {
                            result.add(holder.treeItem.path);
                        }
                    }
                }
            }
        }


        return result;
    }

    /**
     * Walks the tree three times: once for the returned list and once per state for the database.
     * The enabled and disabled sets are therefore disjoint, and together they cover every
     * qualifying node.
     */
    public ArrayList saveSelection() {
        ArrayList result = collectItems(rootNode, true);

        AppController.getInstanceWithContext(getHostActivity()).database.setLocationsEnabled(collectItems(rootNode, true), true);
        AppController.getInstanceWithContext(getHostActivity()).database.setLocationsEnabled(collectItems(rootNode, false), false);

        return result;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Creating the View
        LayoutInflater inflater = LayoutInflater.from(getHostActivity());
        dialogView = inflater.inflate(R.layout.fragment_dialog_recordingpath, null);

        TextView textViewAdd = dialogView.findViewById(R.id.textViewAddLocation);
        // The touch listener receives 0 for the add-location text and 1 for the remove-location
        // text.
        textViewAdd.setOnTouchListener(new RecordingPathTouchListener(this, 0));

        TextView textViewRemove = dialogView.findViewById(R.id.textViewRemoveLocation);
        textViewRemove.setOnTouchListener(new RecordingPathTouchListener(this, 1));

        // The tree container starts hidden with the loading bar shown.
        dialogView.findViewById(R.id.treecontainer).setVisibility(View.GONE);
        dialogView.findViewById(R.id.progressBarLoadingTV).setVisibility(View.VISIBLE);

        loader = new LocationTree(getHostActivity(), true);

        // OK passes action 3 and Cancel action 2 to LocationActionListener; codes 0 and 1 are used
        // by the notice dialogs in propertyChange.
        AlertDialog alertDialog = new AlertDialog.Builder(getHostActivity(), AppController.getInstanceWithContext(getHostActivity()).getDialogTheme())
                .setTitle(R.string.menu_managepaths)
                .setView(dialogView)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new LocationActionListener(this, 3))
                .setNegativeButton(R.string.cancel, new LocationActionListener(this, 2)).create();

        // When the controller's dialogOpen flag is set, the add and remove controls and their
        // separators are hidden, leaving only the tree.
        if (AppController.getInstanceWithContext(getHostActivity()).dialogOpen) {
            dialogView.findViewById(R.id.lineSeparator1).setVisibility(View.GONE);
            dialogView.findViewById(R.id.lineSeparator2).setVisibility(View.GONE);
            dialogView.findViewById(R.id.linearLayoutAddDirectories).setVisibility(View.GONE);
            dialogView.findViewById(R.id.linearLayoutRemoveDirectories).setVisibility(View.GONE);
        }

        return alertDialog;
    }

    @Override
    public void onDestroy() {
        AppController.getInstanceWithContext(getHostActivity()).removePropertyChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void propertyChange(PropertyChangeEvent arg0) {
        // UI work below is posted with runOnUiThread, which needs a host activity when the event
        // arrives.
        if ("LOCATIONS_TREE_DATA_AVAILABLE".equals(arg0.getPropertyName())) {

            if (loader != null) {
                // TreeLoadTask gets mode 0 for available tree data and mode 1 for a started
                // search, both run on the UI thread.
                getHostActivity().runOnUiThread(new TreeLoadTask(this, 0));
            }
        } else if ("LOCATIONS_DATA_SEARCH_STARTED".equals(arg0.getPropertyName())) {

            getHostActivity().runOnUiThread(new TreeLoadTask(this, 1));
        } else if ("LOCATIONS_FOLDER_FINISHED".equals(arg0.getPropertyName())
                || "LOCATIONS_FOLDER_DELETE_FINISHED".equals(arg0.getPropertyName())) {

            // Either finish event first closes any open progress dialog; dismiss errors are
            // ignored and the field is cleared either way.
            if (progressDialog != null) {

                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    // Ignore
                }
                progressDialog = null;
            }

            // A null value adds and reloads the last typed path from RecordingPathDialog2, then
            // shows the FTP-recommended notice. The follow-up event carries 1, so it lands in the
            // else branch and reports one added location.
            if (arg0.getNewValue() == null) {
                if (RecordingPathDialog2.lastPath != null) {
                    AppController.getInstanceWithContext(getHostActivity())
                            .addTrashDirectory(RecordingPathDialog2.lastPath);

                    // Populate
                    AppController.getInstanceWithContext(getHostActivity()).reloadLocations(false);
                    AppController.getInstanceWithContext(getHostActivity()).runDeferred(
                            1,
                            "LOCATIONS_FOLDER_FINISHED");

                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getHostActivity(), AppController.getInstanceWithContext(getHostActivity()).getDialogTheme());
                alertDialogBuilder.setTitle(R.string.ftp_recommended);
                alertDialogBuilder.setMessage(getResources().getText(R.string.folder_ftp_disabled));
                alertDialogBuilder.setNeutralButton(R.string.ok, new LocationActionListener(this, 0));
                try {
                    // A failure to post the dialog is logged rather than thrown.
                    getHostActivity().runOnUiThread(new DialogShowTask(alertDialogBuilder));
                } catch (Exception e) {
                    AppController.logException("Exception", e);
                }
            } else {
                // Any non-null value must be an Integer, or this cast throws.
                Integer result = (Integer) arg0.getNewValue();

                loader = new LocationTree(getHostActivity(), true);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getHostActivity(), AppController.getInstanceWithContext(getHostActivity()).getDialogTheme());

                if ("LOCATIONS_FOLDER_DELETE_FINISHED".equals(arg0.getPropertyName())) {
                    alertDialogBuilder.setTitle(R.string.added_dir);

                    // The count picks the message: 1 uses the singular text, 0 says folders are up
                    // to date, and any other value fills the MessageFormat pattern, so 3 gives the
                    // plural text with 3 in its placeholder.
                    if (result.intValue() == 1)
                        alertDialogBuilder.setMessage(R.string.new_location_deleted);
                    else if (result.intValue() == 0)
                        alertDialogBuilder.setMessage(R.string.dirs_uptodate);
                    else
                        alertDialogBuilder.setMessage(MessageFormat
                                .format(getHostActivity().getString(R.string.new_locations_deleted),
                                        result));
                } else {

                    // Both branches use the added_dir title; only the message strings differ
                    // between add and delete.
                    alertDialogBuilder.setTitle(R.string.added_dir);

                    if (result.intValue() == 1)
                        alertDialogBuilder.setMessage(R.string.new_location_added);
                    else if (result.intValue() == 0)
                        alertDialogBuilder.setMessage(R.string.dirs_uptodate);
                    else
                        alertDialogBuilder.setMessage(MessageFormat
                                .format(getHostActivity().getString(R.string.new_locations_added),
                                        result));
                }

                alertDialogBuilder.setNeutralButton(R.string.ok, new LocationActionListener(this, 1));
                try {
                    // As in the null branch, showing is posted to the UI thread and a failure to
                    // post is logged.
                    getHostActivity().runOnUiThread(new DialogShowRunnable(alertDialogBuilder));
                } catch (Exception e) {
                    AppController.logException("Exception", e);
                }
            }
        }
    }
}
