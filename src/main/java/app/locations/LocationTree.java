/*
 * Holds a location tree and a flat list of location paths, both built by
 * AppController.buildLocationTree. One constructor builds them at once on the calling thread; the
 * other builds them later through a mode 0 DataLoadTask on its own single-thread executor. With
 * the asynchronous constructor, the lists are filled once LOCATIONS_TREE_DATA_AVAILABLE is posted.
 * Static helpers expand AndroidTreeView nodes, collect their paths, search LocationEntry trees by
 * path and count path depth. findAdjacent combines these helpers with the entry list to step to
 * the next or previous location.
 */
package app.locations;

import android.app.Activity;
import android.content.Context;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import de.zenrotec.dreamepg.treeview.IconTreeItemHolderSelectable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.model2.LocationEntry;
import app.epg2.AppController;
import app.util.DateUtils;

public final class LocationTree {
    /**
     * tree stays null and entries stays empty until a load assigns both; findAdjacent reads
     * entries as path strings.
     */
    public List tree, entries = new ArrayList<>();
    public final Context context;

        /**
         * Walks the whole subtree depth-first, expanding every selected node; children are visited
         * whether or not their parent is selected.
         */
        public static void expandSelected(AndroidTreeView tView, TreeNode node) {
        	if (node.isSelected()) {
        		tView.expandNode(node);
        	}
        	if (node.getChildren() != null) {
        		for (TreeNode n : node.getChildren()) {
        			expandSelected(tView, n);
        		}
        	}
        }

        /**
         * Recurses to the root before expanding, so ancestors open top-down and then the node
         * itself; for C under B under A, A and B each get expandNode twice before C once.
         */
        public static void expandParents(AndroidTreeView tView, TreeNode node) {
        	if (node.getParent() != null) {
        		expandParents(tView, node.getParent());
        		tView.expandNode(node.getParent());
        	}
        	tView.expandNode(node);
        }

        /**
         * Returns a pre-order list of the path of each node and all its descendants; every node
         * value must be an IconTreeItemSelectable or the cast throws ClassCastException.
         */
        public static ArrayList collectItems(List<TreeNode> list) {
        	ArrayList<String> ret = new ArrayList<>();
        	for (TreeNode n : list) {
                IconTreeItemHolderSelectable.IconTreeItemSelectable value = (IconTreeItemHolderSelectable.IconTreeItemSelectable) n.getValue();
        		ret.add(value.path);
        		ret.addAll(collectItems(n.getChildren()));
        	}
        	return ret;
        }


    public LocationTree(Activity activity, boolean sort) {
        this.context = activity;

        // Uses one thread and a one-slot queue, then calls shutdown right after submitting: the
        // queued task still runs, no further task is accepted, and the thread ends when done.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(1, true));
        new DataLoadTask(this, activity, sort, 0).executeOnExecutor(executor, new Void[] {});
        executor.shutdown();
    }

    /**
     * Forward example with entries /a, /a/x, /b: if /a is selected, it is skipped together with
     * its children and /b is returned; if not, /a/x is returned. Returns null when selectedPath is
     * absent or has no neighbour.
     */
    public String findAdjacent(String selectedPath, List<TreeNode> selectedNodes, boolean reverse) {

        boolean found = false;
        String previous = null;
        List<String> locations = entries;
        // Reverse order walks a reversed copy and leaves entries unchanged.
        if (reverse) {
            locations = new ArrayList<>();
            for (int i= entries.size() -1; i >=0; i--) {
                locations.add((String) entries.get(i));
            }
        }
        for (String location : locations) {

            if (found) {

                if (reverse) {
                    // Going backwards, a selected entry is returned only at the same depth as
                    // selectedPath, otherwise the loop moves on; an unselected entry is returned
                    // at once.
                    if (collectItems(selectedNodes).contains(location)) {
                        // only stop at a selected entry on the same level
                        if (countSlashes(selectedPath) == countSlashes(location))
                            return location;
                    }
                    else {
                        return location;
                    }
                }
                else {
                    return location;
                }
            }

            // previous is set only going forward and only when selectedPath is itself selected;
            // the first entry not starting with it lies past its subtree.
            if (previous != null && !location.startsWith((previous))) {
                return location;
            }

            if (location.equals(selectedPath)) {
                // A selected path going forward does not set found, so its descendants are passed
                // over by the prefix check instead of being returned.
                if (!reverse && collectItems(selectedNodes).contains(selectedPath)) {
                    previous = selectedPath;
                    continue;
                }
                found = true;
            }
        }

        return null;
    }

    /**
     * Searches depth-first in pre-order through children and returns the first entry whose path
     * equals parentSearch, or null for a null list or no match.
     */
    public static LocationEntry findNode(String parentSearch, List<LocationEntry> nodes) {
        if (nodes != null) {
            for (LocationEntry treeNode : nodes) {
                if (treeNode.path.equals(parentSearch)) {
                    return treeNode;
                }
                LocationEntry treeNode2 = findNode(parentSearch, treeNode.children);

                if (treeNode2 != null) {
                    return treeNode2;
                }
            }
        }

        return null;
    }

    /**
     * Counts each "/" occurrence, so "/a/b" gives 2; returns 0 when DateUtils.isEmpty reports orig
     * empty.
     */
    public static int countSlashes(String orig) {
        if (DateUtils.isEmpty(orig) || DateUtils.isEmpty("/"))
            return 0;
        int count = 0;
        int i = 0;
        while ((i = orig.indexOf("/", i)) != -1) {
            count++;
            i++;
        }
        return count;
    }


    /**
     * Blocks the calling thread on buildLocationTree with sorting on and fills both lists before
     * returning, without posting any event.
     */
    public LocationTree(Context context) {
        this.context = context;

        Object[] results = AppController.getInstanceWithContext(context).buildLocationTree(true);
        tree = (List) results[0];
        entries = (List) results[1];
    }

}
