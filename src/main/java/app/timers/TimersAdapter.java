/*
 * Recycler adapter on the EpgListAdapter paging base that reads timer rows from the database and
 * shows each as a label and a channel name. queryCursor picks the conflict query when
 * conflictEvent is set and the sorted timer query otherwise; readEvent maps each row to an
 * EpgEvent2, and onBindViewHolder binds it with a timer icon. The constructor sets filter,
 * selection and sort order and then starts the first load.
 */
package app.timers;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;

import app.epg.list.BaseListListener;
import app.epg.list.ColumnIndices;
import app.epg.list.EpgListAdapter;
import app.epg.single.EventViewHolder;
import app.epg2.AppController;
import app.imports.DreamFragment;
import app.model2.EpgEvent2;

/**
 * The receiver's timers as stored in the timer table. Given an event, it lists the timers that
 * overlap it (the conflict list); otherwise the pending timers in the chosen sort order.
 */
public final class TimersAdapter extends EpgListAdapter {

	public final int layoutId;
	public final String source;
	public final EpgEvent2 conflictEvent;
	public final boolean selectionEnabled;
	public final int sortOrder;

	public TimersAdapter(Activity context, int layoutId, Activity activity, DreamFragment fragment, RecyclerView recyclerView, String source, EpgEvent2 conflictEvent, String title, TimerDiffCallback diffCallback, boolean animate, boolean selectionEnabled, BaseListListener listener, int position, EpgEvent2 selected) {
		super(activity, fragment, recyclerView, diffCallback, listener, position);
		this.layoutId = layoutId;
		this.source = source;
		this.conflictEvent = conflictEvent;
		this.selectionEnabled = selectionEnabled;
		// The sort order is the same position value that is passed to the base class.
		this.sortOrder = position;
		this.filter = title;
		this.selectedEvent = selected;
		// animate applies only to this first load; scrollTo reloads without animation.
		reloadAtVisible(null, null, animate);
	}

	@Override
	public Cursor queryCursor() {
		if (conflictEvent != null) {
			return AppController.getInstanceWithContext(activity).database.queryConflictingTimers(conflictEvent);
		}
		return AppController.getInstanceWithContext(activity).database.queryTimers(sortOrder);
	}

	@Override
	public ColumnIndices createPageInfo(Cursor cursor) {
		return null;
	}

	@Override
	public EpgEvent2 readEvent(Cursor cursor, ColumnIndices indices) {
		EpgEvent2 timer = new EpgEvent2();
		timer.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
		timer.setServiceName(cursor.getString(cursor.getColumnIndexOrThrow("servicename")));
		timer.setServiceRef(cursor.getString(cursor.getColumnIndexOrThrow("serviceref")));
		timer.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
		timer.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("state")));
		// The eit column is stored in serviceId.
		timer.serviceId = cursor.getString(cursor.getColumnIndexOrThrow("eit"));
		// Both times are parsed in one try block: if start fails neither is set, and if only end
		// fails start is kept and end stays unset.
		try {
			timer.setStart(parseDate(cursor.getString(cursor.getColumnIndexOrThrow("start"))));
			timer.setEnd(parseDate(cursor.getString(cursor.getColumnIndexOrThrow("end"))));
		} catch (ParseException e) {
			// no time
		}
		return timer;
	}

	@Override
	public boolean isMultiSelect() {
		// Multi-selection follows the constructor flag.
		return selectionEnabled;
	}

	@Override
	public void scrollTo(int position) {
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
		EpgEvent2 timer = getEventAt(position, true);
		if (timer == null) {
			return;
		}
		holder.eventName.setText(timer.getLabel());
		if (holder.eventTime != null) {
			holder.eventTime.setText(timer.getServiceName());
		}
		bindTimerIcon(holder.timerButton, timer, false);
		// Without a listener rows get no click handlers, so the list is display-only.
		if (listener != null) {
			setClickListeners(holder.itemView, timer, timer.placeholder);
		}
	}
}
