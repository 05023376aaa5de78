/*
 * Filled by EpgListAdapter.loadPagedItems off the main thread and read into the adapter by
 * PageLoadTask.onPostExecute.
 */
package app.epg.list;

import java.util.ArrayList;
import java.util.List;

/** One page of list rows read from a cursor, with the cursor's total row count. */
public class ListPage<T> {

	public int page;

	/** Rows of the whole cursor, not of this page. */
	public int count;

	public List<T> items = new ArrayList<>();

	public ListPage(int page) {
		this.page = page;
	}
}
