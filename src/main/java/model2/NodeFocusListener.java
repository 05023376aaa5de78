/*
 * One instance per folder row of the tree. On every focus change it posts a deferred
 * "TREENODE_FOCUS" call through the app controller, using the view's context to reach it.
 */
package model2;

import android.view.View;

import com.unnamed.b.atv.model.TreeNode;

import java.util.Arrays;

import app.epg2.AppController;
import de.zenrotec.dreamepg.data.IconTreeItemHolderSelectableTV;
import de.zenrotec.dreamepg.treeview.IconTreeItemHolderSelectable;

/**
 * Tells the locations dialog which folder has the focus ("TREENODE_FOCUS" with the node and its
 * path), and that none has when the focus leaves.
 */
public final class NodeFocusListener implements View.OnFocusChangeListener {
    public final IconTreeItemHolderSelectableTV holder;
    public final TreeNode node;
    public final IconTreeItemHolderSelectable.IconTreeItemSelectable item;

    public NodeFocusListener(IconTreeItemHolderSelectableTV holder, TreeNode node, IconTreeItemHolderSelectable.IconTreeItemSelectable item) {
        this.holder = holder;
        this.node = node;
        this.item = item;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus sends a two-element list of the node and then the item's path. Losing
        // focus sends null, so the payload alone tells the two cases apart.
        AppController.getInstanceWithContext(view.getContext()).runDeferred(hasFocus ? Arrays.asList(node, item.path) : null, "TREENODE_FOCUS");
    }
}
