/*
 * Tree node holder for selectable items. On Android TV, unless isLegacyVersion3 holds, it keeps a
 * static map from each node's path to its checkbox so D-pad focus can be moved between checkboxes
 * by path. createNodeView fills the map, the focus helpers use LocationTree.findAdjacent to find
 * the neighbouring path and selectCheckbox to focus it, and reset empties the map. Toggling a
 * checkbox also sends TREENODE_EXPAND or TREENODE_COLLAPSE with the node through runDeferred.
 */
package de.zenrotec.dreamepg.data;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.unnamed.b.atv.model.TreeNode;

import de.zenrotec.dreamepg.treeview.IconTreeItemHolderSelectable;
import de.zenrotec.dvbc.tv.player.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.background.TaskRunnable;

import app.ui.TimerHelper;

import app.locations.LocationTree;

import app.epg2.AppController;

import model2.NodeFocusListener;

public class IconTreeItemHolderSelectableTV extends IconTreeItemHolderSelectable
{
	/**
	 * This flag is static and every constructor rewrites it, so the most recent holder's context
	 * decides it for all static helpers.
	 */
	private static boolean androidTVWorkaround = false;
	/**
	 * The map is shared by all holders and sorted by path string. Entries stay until reset() is
	 * called, and registering the same path again replaces the older checkbox.
	 */
	private static Map<String, CheckBox> checkBoxMap = new TreeMap<>();

	public IconTreeItemHolderSelectableTV(Context context)
	{
		super(context);
		AppController.getInstanceWithContext(context).getClass();
		androidTVWorkaround = AppController.isTv && !AppController.getInstanceWithContext(context).isLegacyVersion3();
	}

	/**
	 * Both focus helpers return null when the workaround is off or no checkbox is registered.
	 * Otherwise they create the LocationTree in the TimerHelper singleton if needed and then ask
	 * it for the neighbouring path, with false for down and true for up. The result is null when
	 * that neighbour has no registered checkbox.
	 */
	public static String focusCheckboxDown(Context context, String str, List<TreeNode> list)
	{
		if (androidTVWorkaround && checkBoxMap.size() > 0)
		{
			TimerHelper timerHelper = TimerHelper.getInstance();
			if (timerHelper.helper == null)
			{
				timerHelper.helper = new LocationTree(context);
			}
			return selectCheckbox(timerHelper.helper.findAdjacent(str, list, false));
		}
		return null;
	}

	public static String focusCheckboxUp(Context context, String str, List<TreeNode> list)
	{
		if (androidTVWorkaround && checkBoxMap.size() > 0)
		{
			TimerHelper timerHelper = TimerHelper.getInstance();
			if (timerHelper.helper == null)
			{
				timerHelper.helper = new LocationTree(context);
			}
			return selectCheckbox(timerHelper.helper.findAdjacent(str, list, true));
		}
		return null;
	}

	public static void focusFirstCheckbox(Context context)
	{
		if (androidTVWorkaround && checkBoxMap.size() > 0)
		{
			// Because this is a TreeMap, "first" means the smallest path in string order; for
			// example "/a/x" comes before "/b".
			Iterator<Map.Entry<String, CheckBox>> iterator = checkBoxMap.entrySet().iterator();
			if (iterator.hasNext())
			{
				Map.Entry<String, CheckBox> entry = iterator.next();
				AppController.log("Focus first checkbox: " + entry.getKey(), false, false, false);
				entry.getValue().requestFocus();
			}
		}
	}

	public static void reset()
	{
		checkBoxMap.clear();
	}

	/**
	 * Scans the map for an exact key match. It returns the path only when a checkbox is registered
	 * for it and returns null otherwise. The focus change is posted to the checkbox's view queue
	 * through TaskRunnable rather than done at once.
	 */
	public static String selectCheckbox(String str)
	{
		for (Map.Entry<String, CheckBox> entry : checkBoxMap.entrySet())
		{
			if (entry.getKey().equals(str))
			{
				AppController.log("Focusing " + str, false, false, false);
				entry.getValue().post(new TaskRunnable(entry, 15));
				return entry.getKey();
			}
		}
		return null;
	}

	@Override
	public final void onCheckBoxToggled(View view, IconTreeItemHolderSelectable.IconTreeItemSelectable iconTreeItemSelectable, CheckBox checkBox)
	{
		super.onCheckBoxToggled(view, iconTreeItemSelectable, checkBox);
		// The state is read after the superclass has handled the toggle. Unchecked sends collapse
		// and checked sends expand, and the else-if test is always true when reached.
		if (!checkBox.isChecked())
		{
			AppController.getInstanceWithContext(this.context).runDeferred(iconTreeItemSelectable.node, "TREENODE_COLLAPSE");
		}
		else if (checkBox.isChecked())
		{
			AppController.getInstanceWithContext(this.context).runDeferred(iconTreeItemSelectable.node, "TREENODE_EXPAND");
		}
	}

	@Override
	public View createNodeView(TreeNode node, IconTreeItemHolderSelectable.IconTreeItemSelectable iconTreeItemSelectable)
	{
		View nodeView = super.createNodeView(node, iconTreeItemSelectable);
		CheckBox checkBox = (CheckBox) nodeView.findViewById(R.id.node_selector);
		// Every checkbox gets the focus listener, but it only goes into the focus map when the TV
		// workaround is active.
		checkBox.setOnFocusChangeListener(new NodeFocusListener(this, node, iconTreeItemSelectable));
		if (androidTVWorkaround)
		{
			checkBoxMap.put(iconTreeItemSelectable.path, checkBox);
		}
		return nodeView;
	}

	@Override
	public boolean isDefaultNodeDisabled()
	{
		return false;
	}
}
