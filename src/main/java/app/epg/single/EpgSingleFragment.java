/*
 * EPG adapter with one page per service of a bouquet; the selected tab and the per-page selections
 * live in static fields shared by every instance. setData swaps the bouquet and clears the cached
 * page adapters and the selections together before notifying, and findPosition maps a service back
 * to a page index by its service ref.
 */
package app.epg.single;

import android.app.Activity;
import android.view.View;

import app.epg.list.BaseEpgListAdapter;

import de.zenrotec.dvbc.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.epg2.AppController;
import app.model2.Bouquet;
import app.model2.Service2;
import app.task.DataUpdateFinishedTask;
import app.task.TaskManager;
import app.task.TaskPriority;
import app.ui.ProfilePreferences;

public final class EpgSingleFragment extends BaseEpgListAdapter implements PropertyChangeListener {
    /**
     * Keyed by page number and kept in step with the cached adapters by removeCachedAdapter.
     */
    public static final HashMap selectedItems = new HashMap();
    /**
     * Static, so the constructor, getSelectedTab and setSelectedTab share one value across all
     * instances.
     */
    public static int pageNumber = 0;

    public Bouquet adapter;

    public EpgSingleFragment(EpgSingleFragment2 epgFragment) {
        super(epgFragment, pageNumber);
        throw null;
    }

    @Override
    public final void removeCachedAdapter(Integer num) {
        // The superclass drops its cached adapter first; the same key then removes that page's
        // selection, and a null key empties both.
        super.removeCachedAdapter(num);
        HashMap items = selectedItems;
        if (num != null) {
            items.remove(num);
        } else {
            items.clear();
        }
    }

    @Override
    public final int getEmptyViewId() {
        return R.id.textViewEPGSingleEmpty;
    }

    @Override
    public final int getListViewId() {
        return R.id.ListViewEPGSingle;
    }

    @Override
    public final int getSelectedTab() {
        return pageNumber;
    }

    @Override
    public final int getLayoutId() {
        // Read on every call with false as the default, so the plain layout is used unless the
        // preference is true.
        if (ProfilePreferences.getInstanceFor(this.activity).getBoolean2("use_cardview", false)) {
            return R.layout.fragment_epg_single_view_cards;
        }
        return R.layout.fragment_epg_single_view;
    }

    @Override
    public final void onPageChanged(int i) {
        AppController.getInstanceWithContext(this.activity);
        throw null;
    }

    @Override
    public final void updateItemCount() {
        throw null;
    }

    @Override
    public final CharSequence getPageTitle(int i) {
        throw null;
    }

    @Override
    public final void onDataCleared() {
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
    }

    @Override
    public final void setSelectedTab(int i) {
        pageNumber = i;
    }

    @Override
    public final void bindPage(View view, boolean z, int i, boolean z2) {
        view.getId();
        throw null;
    }

    @Override
    public final void reloadTimers() {
        Activity activity = this.activity;
        AppController.getInstanceWithContext(activity).getClass();
        boolean premiumMode = AppController.isPremiumMode();
        TaskPriority taskPriority = TaskPriority.NORMAL;
        if (!premiumMode) {
            TaskManager.getInstanceForActivity(activity);
            throw null;
        }
        // In premium mode one DATA_UPDATE_FINISHED task is queued at NORMAL priority on this
        // activity's task manager.
        TaskManager.getInstanceForActivity(activity).addTask(new DataUpdateFinishedTask("DATA_UPDATE_FINISHED", taskPriority, false, -1));
    }

    /** Sets the bouquet whose services are the pages and drops the pages' adapters. */
    public final void setData(Bouquet bouquet) {
        this.adapter = bouquet;
        // Null clears every cached adapter and selection, since page indexes from the old bouquet
        // no longer apply.
        removeCachedAdapter(null);
        notifyDataSetChanged();
    }

    public final Integer findPosition(Service2 service2) {
        Set<Map.Entry> entrySet = (Set<Map.Entry>) (Set) pageControllers.entrySet();
        int i = 0;
        // Returns the index, in the iteration order of pageControllers, of the first entry whose
        // service matches, or null if none does.
        for (Map.Entry entry : entrySet) {
            Service2 pageService = ((EpgSingleAdapter) entry.getValue()).bouquet;
            // A null service or service ref on either side never matches; refs are compared with
            // equals. Example: a match on the third entry returns 2.
            if (!(service2 == null || service2.getServiceRef() == null || pageService == null || pageService.getServiceRef() == null || !service2.getServiceRef().equals(pageService.getServiceRef()))) {
                return Integer.valueOf(i);
            }
            i++;
        }
        return null;
    }
}
