/*
 * Builds the row view for each folder in the location picker tree. Each node holds an
 * IconTreeItemDialog value, which supplies the icon and label shown in the row. The row shows no
 * path, so the folder's path is available only from the value.
 */
package de.zenrotec.dreamepg.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;

import de.zenrotec.dvbc.tv.player.R;

/**
 * A folder of the tree in which one recording location is picked by clicking it.
 */
public class IconTreeItemHolderDialog extends TreeNode.BaseNodeViewHolder<IconTreeItemHolderDialog.IconTreeItemDialog> {

    public IconTreeItemHolderDialog(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItemDialog value) {
        // The row is inflated without a parent, and the tree view attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.treenode_dialog, null, false);
        ((TextView) view.findViewById(R.id.node_icon)).setText(value.icon);
        ((TextView) view.findViewById(R.id.node_value)).setText(value.text);
        return view;
    }

    /** A folder: icon (a string of the icon font), path and name. */
    public static class IconTreeItemDialog {
        /**
         * The icon is a string resource id, and setText(int) loads that string into the icon font
         * view.
         */
        public final int icon;
        public final String path;
        public final String text;
        /**
         * The node field is not set by the constructor; it stays null until the code that builds
         * the tree assigns it.
         */
        public TreeNode node;

        public IconTreeItemDialog(int icon, String path, String text) {
            this.icon = icon;
            this.path = path;
            this.text = text;
        }
    }
}
