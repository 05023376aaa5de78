/*
 * Handles node clicks for RecordingPathSelectDialog: it passes the clicked item's path to the
 * dialog's pathSelector, then dismisses the dialog's alertDialog.
 */
package app.dialogs;

import com.unnamed.b.atv.model.TreeNode;

import de.zenrotec.dreamepg.treeview.IconTreeItemHolderDialog;

public final class DialogTreeClickListener implements TreeNode.TreeNodeClickListener {

	public final RecordingPathSelectDialog recordingPathSelectDialog;
	
	public DialogTreeClickListener(RecordingPathSelectDialog recordingPathSelectDialog) {
		this.recordingPathSelectDialog = recordingPathSelectDialog;
	}

	@Override
	public final void onClick(TreeNode node, Object value) {
		// A null value reports no path, yet the dialog is still dismissed below.
		if (value != null) {
			IconTreeItemHolderDialog.IconTreeItemDialog item = (IconTreeItemHolderDialog.IconTreeItemDialog) value;
			recordingPathSelectDialog.pathSelector.selectPath(item.path);
		}
		
		// Any exception from dismiss is swallowed.
		try {
			recordingPathSelectDialog.alertDialog.dismiss();
		} catch (Exception e) {
		}
	}
}
