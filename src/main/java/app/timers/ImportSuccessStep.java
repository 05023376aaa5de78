/*
 * Recycler adapter that feeds the EpgListAdapter paging base with rows from the database's
 * auto-timer query. queryCursor supplies the cursor, readEvent turns each row into an AutoTimer,
 * and onBindViewHolder shows its title and match text. Loading starts in the constructor and
 * begins again from scratch on scrollTo.
 */
package app.timers;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.epg.list.BaseListListener;
import app.epg.list.ColumnIndices;
import app.epg.list.EpgListAdapter;
import app.epg.single.EventViewHolder;
import app.epg2.AppController;
import app.imports.DreamFragment;
import app.model2.EpgEvent2;
import autotimer.AutoTimer;

/** The receiver's auto-timers as stored in the autotimer table, by title. */
public final class ImportSuccessStep extends EpgListAdapter {

	public final int layoutId;

	public ImportSuccessStep(Activity context, int layoutId, Activity activity, DreamFragment fragment, RecyclerView recyclerView, AutoTimerDiffCallback diffCallback, BaseListListener listener, int position) {
		super(activity, fragment, recyclerView, diffCallback, listener, position);
		this.layoutId = layoutId;
		// The filter is fixed before the first reload, which the constructor starts at once.
		this.filter = "AutoTimer";
		reloadAtVisible(null, null, false);
	}

	@Override
	public Cursor queryCursor() {
		return AppController.getInstanceWithContext(activity).database.getAutoTimers();
	}

	@Override
	public ColumnIndices createPageInfo(Cursor cursor) {
		// No column index cache is built, so readEvent looks each column up by name for every row.
		return null;
	}

	@Override
	public EpgEvent2 readEvent(Cursor cursor, ColumnIndices indices) {
		AutoTimer autoTimer = new AutoTimer();
		// getColumnIndexOrThrow throws if the query lacks an aid, title or match column.
		autoTimer.id = cursor.getString(cursor.getColumnIndexOrThrow("aid"));
		autoTimer.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
		autoTimer.setMatch(cursor.getString(cursor.getColumnIndexOrThrow("match")));
		return autoTimer;
	}

	@Override
	public boolean isMultiSelect() {
		return true;
	}

	@Override
	public void scrollTo(int position) {
		// Cached pages are dropped before reloading, so the list is rebuilt around the new
		// position.
		clearPages(position);
		reloadAtVisible(null, null, false);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new EventViewHolder(LayoutInflater.from(activity).inflate(layoutId, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		EventViewHolder holder = (EventViewHolder) viewHolder;
		// The cast holds because readEvent only creates AutoTimer objects; a row not loaded yet
		// comes back null and is left unbound.
		AutoTimer autoTimer = (AutoTimer) getEventAt(position, true);
		if (autoTimer == null) {
			return;
		}
		holder.eventName.setText(autoTimer.getTitle());
		// Layouts without an eventTime view still work; the match text is then simply not shown.
		if (holder.eventTime != null) {
			holder.eventTime.setText(autoTimer.getMatch());
		}
		setClickListeners(holder.itemView, autoTimer, autoTimer.placeholder);
	}
}
