/*
 * Shows the location tree in a dialog for picking a recording location. The constructor registers
 * with AppController and onDestroy unregisters. On LOCATIONS_TREE_DATA_AVAILABLE, a TaskRunnable
 * of type 16 runs on the UI thread. addLocationNode builds nodes from LocationEntry objects and
 * remembers the entry whose id equals i. clickListener, bound to this dialog, hands a clicked path
 * to pathSelector and dismisses alertDialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.unnamed.b.atv.model.TreeNode;

import app.background.TaskRunnable;
import app.epg2.AppController;
import app.locations.LocationTree;
import app.model2.LocationEntry;
import app.timers.BouquetPicker;
import app.ui.DialogClickListener;

import de.zenrotec.dreamepg.treeview.IconTreeItemHolderDialog;
import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

/**
 * A dialog fragment that shows the location tree for choosing a recording location.
 */
public final class RecordingPathSelectDialog extends BaseDialogFragment implements PropertyChangeListener {
	// the view containing the layout for the contents of the dialog
	public View contentView;
	
	// tree structure
	public LocationTree treeManager;
	/**
	 * Kept so DialogTreeClickListener can dismiss the dialog after a pick.
	 */
	public AlertDialog alertDialog;
	/**
	 * Receives the chosen path from DialogTreeClickListener.
	 */
	public BouquetPicker pathSelector;
	public final DialogTreeClickListener clickListener;
	public String selectedPath;
	/**
	 * Node of the entry whose id matched i in addLocationNode.
	 */
	public TreeNode selectedNode;
	
	public RecordingPathSelectDialog() {
		this.clickListener = new DialogTreeClickListener(this);
		
		AppController.getInstanceWithContext(getHostActivity()).addListenerUnique(this);
	}

	/**
	 * Unlike ManagePathsDialog, i is passed on to every child, so the whole tree is checked for
	 * the match. flag still acts only at the top level.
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

		// set folder icon, highlighting the location of the given type
		int folderIcon = R.string.ic_folder;
		if (location.id == i) {
			folderIcon = R.string.ic_folder_sel;
		}

		final IconTreeItemHolderDialog.IconTreeItemDialog iconTreeItemHolder = new IconTreeItemHolderDialog.IconTreeItemDialog(folderIcon, location.path, name);
		final TreeNode treeNode = new TreeNode(iconTreeItemHolder);
		iconTreeItemHolder.node = treeNode;

		parent.addChildren(treeNode);

		for (Iterator childIterator = location.children.iterator(); childIterator.hasNext();) {
			LocationEntry childEntry = (LocationEntry) childIterator.next();

			if (!childEntry.equals(null))
				addLocationNode(childEntry, treeNode, treeLayout, currentProfileHome, defaultEntryLocation, false, i);
		}

		// This is set after the children, so a matching parent replaces a matching descendant, and
		// the last match processed wins.
		if (location.id == i) {
			selectedNode = treeNode;
		}
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle state) {
		final LayoutInflater inflater = LayoutInflater.from(getHostActivity());

		contentView = inflater.inflate(R.layout.fragment_dialog_recordingpath_select, null);
		
		// Set up location tree
		treeManager = new LocationTree(getHostActivity(), false);

		// build the dialog and attach the view to it
		alertDialog = new AlertDialog.Builder(getHostActivity(), AppController.getInstanceWithContext(getHostActivity()).getDialogTheme()).setTitle(R.string.recording_dir_title).setView(contentView).setCancelable(true).setPositiveButton(R.string.close, new DialogClickListener(this, 13)).create();

		// The height is two thirds of the content height, at least 100, rounded down to whole 40
		// dp rows. With 900 px and 40 dp equal to 80 px, 600 gives 7 rows and a height of 560. If
		// one row is taller than the computed height, rows is 0 and the container height becomes
		// 0.
		final double height = AppController.getInstanceWithContext(getHostActivity()).getContentHeight();

		int dialogHeight = (int) (height / 1.5);
		
		if (dialogHeight < 100)
			dialogHeight = 100;
		
		int rows = dialogHeight / AppController.dpToPx(40);
		dialogHeight = rows * AppController.dpToPx(40);
		
		final View customLayout = contentView.findViewById(R.id.treecontainer);
		customLayout.getLayoutParams().height = dialogHeight;

		return alertDialog;
	}

	@Override
	public final void onDestroy() {
		// Undoes the constructor's addListenerUnique, so events stop reaching a destroyed
		// fragment.
		AppController.getInstanceWithContext(getHostActivity()).removePropertyChangeListener(this);
		super.onDestroy();
	}

	@Override
	public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		if ("LOCATIONS_TREE_DATA_AVAILABLE".equals(propertyChangeEvent.getPropertyName())) {
			getHostActivity().runOnUiThread(new TaskRunnable(this, 16));
		}
	}
}
