/*
 * Pager over a list screen's tabs: instantiateItem inflates a page, records it in pageViews and
 * lets the subclass bind its list view, and destroyItem forgets the view and the page's
 * controller. reloadData rebinds every live page, optionally after dropping all controllers and
 * fetching fresh data. The shown page's controller and list view are found through getSelectedTab,
 * which the subclass keeps in step from setPrimaryItem.
 */
package app.epg.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;

import app.imports.DreamFragment;

/**
 * Pager over the tabs of a list screen. Each page inflates getLayoutId(), and the subclass binds
 * its list view (getListViewId()) in bindPage and registers the page's list adapter in
 * pageControllers under the page position.
 */
public abstract class BaseListListener extends PagerAdapter {

	public final Activity activity;

	public final DreamFragment fragment;

	/** The list adapter of each bound page, by position. */
	public final HashMap<Integer, EpgListController> pageControllers = new HashMap<>();

	/** The inflated page views, by position. */
	public final HashMap<Integer, View> pageViews = new HashMap<>();

	/**
	 * getCount returns this, so the subclass must set it and call notifyDataSetChanged when it
	 * changes.
	 */
	public int pageCount;

	public BaseListListener(DreamFragment fragment, int selectedTab) {
		this.fragment = fragment;
		this.activity = fragment.getActivity();
		// Registers itself on the fragment at construction, so the fragment's listHelper is this
		// pager from then on.
		fragment.listHelper = this;
	}

	public abstract int getSelectedTab();

	public abstract void setSelectedTab(int position);

	public abstract int getEmptyViewId();

	public abstract int getListViewId();

	public abstract int getLayoutId();

	public abstract void onDataCleared();

	public abstract void onPageChanged(int position);

	/** Asks the receiver for fresh data of the shown list. */
	public abstract void reloadTimers();

	/** Binds the list view of page position; rebuild makes a new adapter instead of reusing one. */
	public abstract void bindPage(View listView, boolean rebuild, int position, boolean animate);

	public abstract void updateItemCount();

	public boolean isSelectionEnabled() {
		return false;
	}

	/** Drops the controller of one page, or of every page for null. */
	public void removeCachedAdapter(Integer position) {
		// Removing a controller does not touch the page view; the next bindPage with rebuild true
		// builds a new one.
		if (position != null) {
			pageControllers.remove(position);
		} else {
			pageControllers.clear();
		}
	}

	public final EpgListController getController(int position) {
		// Null for pages not bound yet or already destroyed.
		return pageControllers.get(position);
	}

	/** The controller of the shown page. */
	public final EpgListController getListHolder() {
		return getController(getSelectedTab());
	}

	/** The list view of the shown page. */
	public final View getContentView() {
		View page = pageViews.get(getSelectedTab());
		// Null when the shown page has not been instantiated yet.
		return page == null ? null : page.findViewById(getListViewId());
	}

	public final TextView getEmptyTextView(int position) {
		View page = pageViews.get(position);
		return page == null ? null : (TextView) page.findViewById(getEmptyViewId());
	}

	/**
	 * Rebinds every page. clear drops the page adapters first so they are built anew; fetch also
	 * asks the receiver for fresh data.
	 */
	public final void reloadData(boolean clear, boolean fetch) {
		// Controllers are dropped before the pages are rebound, so every bindPage call gets
		// rebuild true and builds fresh adapters.
		if (clear) {
			removeCachedAdapter(null);
			onDataCleared();
		}
		// Only pages the pager has instantiated are rebound; others bind when they are created.
		for (java.util.Map.Entry<Integer, View> page : pageViews.entrySet()) {
			bindPage(page.getValue().findViewById(getListViewId()), clear, page.getKey(), false);
		}
		if (fetch) {
			// Fetching comes last, after the pages are bound.
			reloadTimers();
		}
	}

	public final void release() {
		// Leaves the pager's views in their container; only this object's references are dropped.
		removeCachedAdapter(null);
		pageViews.clear();
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		View page = LayoutInflater.from(activity).inflate(getLayoutId(), container, false);
		container.addView(page);
		pageViews.put(position, page);
		// Bound with rebuild false, so a controller still cached for the position is reused.
		bindPage(page.findViewById(getListViewId()), false, position, false);
		return page;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object page) {
		container.removeView((View) page);
		// Both maps lose the position, so a page created again later gets a new controller.
		pageViews.remove(position);
		pageControllers.remove(position);
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object page) {
		return view == page;
	}

	@Override
	public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object page) {
		super.setPrimaryItem(container, position, page);
		// setPrimaryItem is called repeatedly during scrolling; the tab and onPageChanged are
		// updated only when the shown page really changes.
		if (position != getSelectedTab()) {
			setSelectedTab(position);
			onPageChanged(position);
		}
	}
}
