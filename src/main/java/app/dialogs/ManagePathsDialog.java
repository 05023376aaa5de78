/*
 * Builds and runs a dialog for enabling and disabling recording locations, shown as a selectable
 * tree. onCreateDialog inflates the layout, wires the refresh, FTP and reinit buttons and loads
 * locations for the active profile. Property-change events from AppController then update the tree
 * on the UI thread through LocationTreeUpdater and track collapsed and focused nodes.
 * addLocationNode builds nodes from LocationEntry objects and collectPaths reads the selection
 * back. updateLocations compares that selection with the knownLocations, disabledLocations and
 * enabledLocations snapshots, writes the database and queues update tasks.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.media.ViewRunnable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import de.zenrotec.dreamepg.data.IconTreeItemHolderSelectableTV;
import de.zenrotec.dreamepg.treeview.IconTreeItemHolderSelectable;
import de.zenrotec.dvbc.tv.player.R;

import app.epg2.AppController;
import app.locations.LocationTree;
import app.model2.LocationEntry;
import app.task.DuplicationLocationsTask;
import app.task.LocationsChangedTask;
import app.task.RecordingsUpdateTask;
import app.task.TaskManager;
import app.task.TaskPriority;
import app.ui.ProfilePreferences;
import app.ui.TimerHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ManagePathsDialog extends BaseDialogFragment implements PropertyChangeListener, View.OnFocusChangeListener {
	/**
	 * Nodes the user collapsed; TREENODE_COLLAPSE adds to it and TREENODE_EXPAND removes from it.
	 */
	public final ArrayList collapsedNodes;
	/**
	 * Paths that were disabled or enabled before editing. updateLocations reads both, so they must
	 * be assigned before it runs.
	 */
	public List disabledLocations;
	public List enabledLocations;
	public TreeNode defaultNode;
	public LinearLayout dirsContainer;
	public TreeNode focusedNode;
	public String focusedPath;
	/**
	 * Once set, it stays true for the life of the fragment, so only the first onCreateDialog of
	 * this instance attaches a key listener.
	 */
	public boolean keyListenerSet;
	/**
	 * Paths known before editing. updateLocations treats any selected path missing here as new,
	 * and any entry here that is missing from treeManager.entries as deleted.
	 */
	public final ArrayList knownLocations;
	public Button refreshButton;
	/**
	 * When true, updateLocations reloads locations and fires LOCATIONS_ADDED even if nothing
	 * changed.
	 */
	public boolean refreshRequested;
	public TreeNode rootNode;
	public Button ftpButton;
	public Button reinitButton;
	public View rootView;
	public LocationTree treeManager;
	public AndroidTreeView treeView;

	public ManagePathsDialog() {
		collapsedNodes = new ArrayList();
		knownLocations = new ArrayList();
		keyListenerSet = false;

		// Registers for the AppController events handled in propertyChange.
		AppController.getInstanceWithContext(getHostActivity()).addListenerUnique(this);
	}

	/**
	 * Adds a node for location under parent, then adds its children recursively. The label is
	 * defaultEntryLocation when the path equals currentProfileHome, otherwise the full path when
	 * flag is set, otherwise the entry name. Recursive calls pass false and 0, so flag and i act
	 * only at the top level; treeLayout is only passed on.
	 */
	public final void addLocationNode(LocationEntry location, TreeNode parent, View treeLayout, String currentProfileHome, String defaultEntryLocation, boolean flag, int i) {
		String name = location.getName();

		// Use the given label for the matching location
		if (currentProfileHome.equals(location.path)) {
			name = defaultEntryLocation;
		} else if (flag) {
			// set name to full path
			name = location.path;
		}

		// set folder icon
		int folderIcon = R.string.ic_folder;
		// Id 0 gets ic_folder_sel and other ids get ic_folder. A support folder gets
		// ic_support_folder in both cases, which overrides the selected icon.
		if (location.id == 0) {
			folderIcon = R.string.ic_folder_sel;
			if (location.supportFolder)
				folderIcon = R.string.ic_support_folder;
		} else {
			if (location.supportFolder)
				folderIcon = R.string.ic_support_folder;
		}

		final IconTreeItemHolderSelectable.IconTreeItemSelectable iconTreeItemHolder = new IconTreeItemHolderSelectable.IconTreeItemSelectable(folderIcon, location.path, name, location.supportFolder);
		final TreeNode treeNode = new TreeNode(iconTreeItemHolder);
		// The node starts with the entry's stored selection, which collectPaths later reads back.
		treeNode.setSelected(location.selected);
		iconTreeItemHolder.node = treeNode;

		parent.addChildren(new TreeNode[] { treeNode });

		for (Iterator childIterator = location.children.iterator(); childIterator.hasNext();) {
			LocationEntry childEntry = (LocationEntry) childIterator.next();

			if (!childEntry.equals(null))
				addLocationNode(childEntry, treeNode, treeLayout, currentProfileHome, defaultEntryLocation, false, 0);
		}

		// This is assigned after the children are added, so when several entries have id 0 the
		// last one processed becomes defaultNode, and a parent wins over its descendants.
		if (location.id == 0) {
			defaultNode = treeNode;
		}
	}

	/**
	 * Returns the paths whose selection equals selected, children first and then the node itself.
	 * A node without an IconTreeItemHolderSelectable view holder, or a support folder, adds
	 * nothing itself, but its children are still visited. A null tree, or one whose children list
	 * is null, yields an empty list.
	 */
	public final ArrayList collectPaths(TreeNode tree, boolean selected) {
		ArrayList paths = new ArrayList();

		if (tree == null) {
			return paths;
		} else if (tree.getChildren() == null) {
			return paths;
		}

		for (Iterator childIterator = tree.getChildren().iterator(); childIterator.hasNext();) {
			TreeNode treeNode = (TreeNode) childIterator.next();

			paths.addAll(collectPaths(treeNode, selected));
		}

		if (tree.isSelected() == selected) {
			if (tree.getViewHolder() != null) {
				if (tree.getViewHolder() instanceof IconTreeItemHolderSelectable) {
					IconTreeItemHolderSelectable holderSelectable = (IconTreeItemHolderSelectable) tree.getViewHolder();

					if (!holderSelectable.treeItem.supportFolder) {
						paths.add(holderSelectable.treeItem.path);
					}
				}
			}
		}

		return paths;
	}

	/**
	 * Applies the edited selection. Trace: known is [/a, /b], disabled is [/b], enabled is [/a],
	 * all of them are in treeManager.entries, and the tree now selects /b and /c but not /a. Then
	 * newPaths is [/b, /c], because /b was disabled and /c is unknown. deletedPaths is [/a],
	 * because it was newly unselected. newlyEnabledPaths is [/b, /c].
	 */
	public final void updateLocations() {
		TimerHelper.getInstance().helper = null;

		// getSelectedLocations also writes every node's enabled flag to the database, so that
		// write happens before any comparison below.
		ArrayList selectedPaths = this.getSelectedLocations();

		ArrayList newPaths = new ArrayList();

		for (Iterator i = selectedPaths.iterator(); i.hasNext();) {
			String s = (String) i.next();

			if (!knownLocations.contains(s) || disabledLocations.contains(s)) {
				newPaths.add(s);
			}
		}

		List disabledPaths = collectPaths(rootNode, false);
		List newEnabledPaths = collectPaths(rootNode, true);

		List deletedPaths = new ArrayList();
		List newlyEnabledPaths = new ArrayList();

		for (Iterator i = knownLocations.iterator(); i.hasNext();) {
			String location = (String) i.next();

			if (!treeManager.entries.contains(location)) {
				deletedPaths.add(location);
				AppController.log("Deleted location: " + location, false, false, false);
			}
		}

		for (Iterator i = disabledPaths.iterator(); i.hasNext();) {
			String location = (String) i.next();

			if (!disabledLocations.contains(location)) {
				deletedPaths.add(location);
				AppController.log("Disabled location: " + location, false, false, false);
			}
		}

		for (Iterator i = newEnabledPaths.iterator(); i.hasNext();) {
			String location = (String) i.next();

			if (!enabledLocations.contains(location)) {
				newlyEnabledPaths.add(location);
				AppController.log("Enabled location: " + location, false, false, false);
			}
		}

		// New or re-enabled paths set a preference for a movie-location update after restart and
		// queue a LocationsChangedTask. The progress dialog and the per-path RecordingsUpdateTasks
		// are queued only when no movie progress is already shown.
		if (newPaths.size() > 0 || newlyEnabledPaths.size() > 0) {
			AppController.log("New locations: " + newPaths.size(), false, false, false);
			ProfilePreferences.getInstanceFor(getHostActivity()).putBoolean("update_movie_locations_after_restart", true);

			if (!AppController.getInstanceWithContext(getHostActivity()).movieProgressShown) {
				AppController.getInstanceWithContext(getHostActivity()).runDeferred(null, "SHOW_MOVIE_PROGRESS_DIALOG");

				for (Iterator i = newPaths.iterator(); i.hasNext();) {
					String location = (String) i.next();

					TaskManager.getInstanceForActivity(getActivity()).addTask(new RecordingsUpdateTask(TaskPriority.BACKGROUND, "Movie Update " + location, location, false, false));
				}
			}

			TaskManager.getInstanceForActivity(getActivity()).addTask(new LocationsChangedTask());

			AppController.getInstanceWithContext(getHostActivity()).runDeferred(null, "LOCATIONS_ADDED");
		}

		// Deleted and newly disabled paths are removed from the database, and the locations are
		// reloaded.
		if (deletedPaths.size() > 0) {
			AppController.log("Deleted locations: " + deletedPaths.size(), false, false, false);
			AppController.getInstanceWithContext(getHostActivity()).database.deleteLocations(new java.util.ArrayList<String>(deletedPaths));
			AppController.getInstanceWithContext(getHostActivity()).reloadLocations(true);
			AppController.getInstanceWithContext(getHostActivity()).runDeferred(null, "LOCATIONS_ADDED");
		}

		// Queued on every call, whether or not anything changed.
		TaskManager.getInstanceForActivity(getActivity()).addTask(new DuplicationLocationsTask());

		// When there were deletions, this reloads the locations a second time; a refresh request
		// also fires LOCATIONS_ADDED.
		if (newPaths.size() > 0 || deletedPaths.size() > 0 || refreshRequested) {
			AppController.getInstanceWithContext(getHostActivity()).reloadLocations(true);

			if (refreshRequested)
				AppController.getInstanceWithContext(getHostActivity()).runDeferred(null, "LOCATIONS_ADDED");
		}
	}

	/**
	 * Returns the selected non-support-folder paths. As a side effect it marks selected paths
	 * enabled and unselected ones disabled in the database, walking the tree three times.
	 */
	public final ArrayList getSelectedLocations() {
		ArrayList selectedLocations = collectPaths(rootNode, true);

		// Save current selection status to database
		AppController.getInstanceWithContext(getHostActivity()).database.setLocationsEnabled(collectPaths(rootNode, true), true);
		AppController.getInstanceWithContext(getHostActivity()).database.setLocationsEnabled(collectPaths(rootNode, false), false);

		return selectedLocations;
	}

	@Override
	public final Dialog onCreateDialog(Bundle state) {
		IconTreeItemHolderSelectableTV.reset();

		final LayoutInflater inflater = LayoutInflater.from(getHostActivity());

		rootView = inflater.inflate(R.layout.fragment_dialog_recordingpath_tv, null);

		dirsContainer = (LinearLayout) rootView.findViewById(R.id.linearLayoutDirs);
		refreshButton = ((Button) rootView.findViewById(R.id.buttonRefreshPaths));
		// Types 0, 1 and 2 tell the shared LocationButtonListener which of the refresh, FTP and
		// reinit buttons fired.
		refreshButton.setOnClickListener(new LocationButtonListener(this, 0));

		ftpButton = ((Button) rootView.findViewById(R.id.buttonUpdatePathsFTP));
		ftpButton.setOnClickListener(new LocationButtonListener(this, 1));

		reinitButton = (Button) rootView.findViewById(R.id.buttonReinitPaths);
		reinitButton.setOnClickListener(new LocationButtonListener(this, 2));
		reinitButton.setOnFocusChangeListener(new FocusChangeListener(this, 0));

		AppController.getInstanceWithContext(getHostActivity()).database.loadLocations(ProfilePreferences.getInstanceFor(getHostActivity()).getActiveProfileIfOther(), false);

		// Set up location tree
		treeManager = new LocationTree(getHostActivity(), true);

		final ScrollView scrollView = (ScrollView) this.rootView.findViewById(R.id.scrollViewDetailsContent);
		scrollView.post(new ViewRunnable(this, scrollView, 10));
		scrollView.setOnFocusChangeListener(new FocusChangeListener(this, 1));

		// build the dialog and attach the view to it
		DialogInterface.OnKeyListener keyListener = null;

		// The neutral, negative and positive buttons map to LocationDialogListener types 0, 1 and
		// 2.
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getHostActivity(), R.style.Theme_ZenroTec_Leanback_AlertDialog_Player).setTitle(R.string.menu_managepaths).setView(this.rootView).setCancelable(true).setPositiveButton(R.string.ok, new LocationDialogListener(this, 2)).setNegativeButton(R.string.cancel, new LocationDialogListener(this, 1)).setNeutralButton(de.zenrotec.dvbc.tv.player.R.string.excludenone, new LocationDialogListener(this, 0));

		if (!this.keyListenerSet) {
			this.keyListenerSet = true;
			keyListener = new DialogKeyListener(this, 0);
		}

		final AlertDialog dialog = dialogBuilder.create();
		if (keyListener != null) {
			dialog.setOnKeyListener(keyListener);
		}
		return dialog;
	}

	@Override
	public final void onFocusChange(View tree, boolean hasFocus) {
		AppController.log("FOCUS", false, false, false);
	}

	/**
	 * Dispatches AppController events by name, posting tree changes to the UI thread with
	 * runOnUiThread. Node events are ignored while treeView is null.
	 */
	@Override
	public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		try {
			// This branch does not return, so the name is also compared with the remaining event
			// names, none of which match.
			if ("LOCATIONS_TREE_DATA_AVAILABLE".equals(propertyChangeEvent.getPropertyName())) {
				if (treeManager != null) {
					getHostActivity().runOnUiThread(new LocationTreeUpdater(this, 0));
				}
			}
	
			if ("LOCATIONS_DATA_AVAILABLE".equals(propertyChangeEvent.getPropertyName()) || "LOCATIONS_FOLDER_FINISHED".equals(propertyChangeEvent.getPropertyName())) {
				getHostActivity().runOnUiThread(new LocationTreeUpdater(this, 1));
				return;
			}
			
			if ("LOCATIONS_DATA_SEARCH_STARTED".equals(propertyChangeEvent.getPropertyName())) {
				getHostActivity().runOnUiThread(new LocationTreeUpdater(this, 2));
				return;
			}
	
			if ("TREENODE_EXPAND".equals(propertyChangeEvent.getPropertyName())) {
				if (treeView != null) {
					treeView.expandNode((TreeNode) propertyChangeEvent.getNewValue());
					collapsedNodes.remove((TreeNode) propertyChangeEvent.getNewValue());
					return;
				}
			}
	
			if ("TREENODE_COLLAPSE".equals(propertyChangeEvent.getPropertyName())) {
				if (treeView != null) {
					treeView.collapseNode((TreeNode) propertyChangeEvent.getNewValue());
					collapsedNodes.add((TreeNode) propertyChangeEvent.getNewValue());
					return;
				}
			}
	
			if ("TREENODE_FOCUS".equals(propertyChangeEvent.getPropertyName())) {
				if (treeView != null) {
					// A null value clears focusedNode but keeps the last focusedPath. Otherwise
					// the value is a list holding the node and then its path.
					if (propertyChangeEvent.getNewValue() == null) {
						focusedNode = null;
					} else {
						List newNode = (List) propertyChangeEvent.getNewValue();
						focusedNode = (TreeNode) newNode.get(0);
						focusedPath = (String) newNode.get(1);
					}
					return;
				}
			}
		} catch (Exception e) {
			// Exceptions, such as a ClassCastException from an unexpected event value, are logged
			// and not rethrown.
			AppController.logException("Exception", e);
		}
	}
}
