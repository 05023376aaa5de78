/*
 * Builds the row view for each folder in a tree with check boxes. Each row writes its check box
 * state back to the selection of the node its value points to. Rows whose icon is ic_folder_sel
 * get a disabled check box while isDefaultNodeDisabled returns true, as it always does here.
 */
package de.zenrotec.dreamepg.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;

import de.zenrotec.dvbc.tv.player.R;

/**
 * A folder of the recording locations tree with a check box that selects it; the default folder
 * cannot be unselected.
 */
public class IconTreeItemHolderSelectable extends TreeNode.BaseNodeViewHolder<IconTreeItemHolderSelectable.IconTreeItemSelectable> {
    /**
     * This holds the value of the most recently built row only, because each call to
     * createNodeView overwrites it.
     */
    public IconTreeItemSelectable treeItem;

    public IconTreeItemHolderSelectable(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItemSelectable value) {
        treeItem = value;
        View view = LayoutInflater.from(context).inflate(R.layout.treenode_selectable, null, false);
        ((TextView) view.findViewById(R.id.node_icon)).setText(value.icon);
        ((TextView) view.findViewById(R.id.node_value)).setText(value.text);
        CheckBox checkBox = view.findViewById(R.id.node_selector);
        // The check box starts from the node's selection state, so a rebuilt row shows its stored
        // choice.
        checkBox.setChecked(node.isSelected());
        // The check box is disabled only when both conditions hold; a subclass that returns false
        // from isDefaultNodeDisabled makes the ic_folder_sel row selectable.
        checkBox.setEnabled(!(value.icon == R.string.ic_folder_sel && isDefaultNodeDisabled()));
        checkBox.setOnClickListener(v -> onCheckBoxToggled(view, value, checkBox));
        return view;
    }

    public void onCheckBoxToggled(View view, IconTreeItemSelectable item, CheckBox checkBox) {
        // The item's node must already be set when the check box is clicked, or this line throws a
        // NullPointerException; the new state is copied straight into the node's selection.
        item.node.setSelected(checkBox.isChecked());
    }

    /**
     * This method is not final, so a subclass can override it to change the default folder's rule.
     */
    public boolean isDefaultNodeDisabled() {
        return true;
    }

    /** A folder: icon (a string of the icon font), path, name, and whether it is a support folder. */
    public static class IconTreeItemSelectable {
        public final int icon;
        public final String path;
        public final String text;
        public final boolean supportFolder;
        /**
         * The node field is not set by the constructor and must be assigned before any check box
         * click reaches onCheckBoxToggled.
         */
        public TreeNode node;

        public IconTreeItemSelectable(int icon, String path, String text, boolean supportFolder) {
            this.icon = icon;
            this.path = path;
            this.text = text;
            this.supportFolder = supportFolder;
        }
    }
}
