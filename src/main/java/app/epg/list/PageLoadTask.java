/*
 * Calls loadPagedItems in the background, then on the main thread clears the adapter's loading
 * flags, stores the page's rows and total count and redraws the list.
 */
package app.epg.list;

import android.os.AsyncTask;

import java.util.List;

import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.Service2;

/**
 * Reads one page of an EpgListAdapter off the main thread and stores it in the adapter's
 * loadedPages. When another page was asked for meanwhile (active cleared), the read page is still
 * stored and the adapter reloads the visible rows again.
 */
public final class PageLoadTask extends AsyncTask<Void, Void, ListPage> {

	public final EpgListAdapter adapter;
	public final int page, pageSize;
	public final Bouquet bouquet;
	public final Service2 service;
	public final boolean reloadOnly;
	public volatile boolean active = true;

	public PageLoadTask(EpgListAdapter adapter, int page, int pageSize, Bouquet bouquet, Service2 service, boolean reloadOnly) {
		this.adapter = adapter;
		this.page = page;
		this.pageSize = pageSize;
		this.bouquet = bouquet;
		this.service = service;
		this.reloadOnly = reloadOnly;
	}

	@Override
	protected ListPage doInBackground(Void... params) {
		return adapter.loadPagedItems(page, pageSize, bouquet, service);
	}

	@Override
	protected void onPostExecute(ListPage result) {
		EpgListAdapter adapter = this.adapter;
		// Cleared first, so the reload started below can begin a new task.
		adapter.loadTask = null;
		adapter.pagingLocked = false;
		adapter.firstLoad = false;
		List<EpgEvent2> items = result.items;
		adapter.loadedPages.put(result.page, items);
		adapter.itemCount = result.count;
		adapter.onPageLoaded(result.page, items);
		// Cleared after the page is stored and before the redraw.
		adapter.pendingPositions.clear();
		adapter.notifyDataSetChanged();
		if (!active) {
			// A request superseded while loading triggers one more reload, using the pages stored
			// so far.
			adapter.reload(false);
		}
	}
}
