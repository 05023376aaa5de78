/*
 * Base CursorAdapter for the ListView lists: it inflates layoutId per row, keeps a subclass-made
 * holder in each row's tag and marks the row whose event equals selectedEvent. Selection changes
 * redraw the list through notifyDataSetChanged. The static prepareEventMenu and bindServiceLogo,
 * which loads picons through AppController, serve other views as well.
 */
package app.epg.list;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;

import app.epg2.AppController;
import app.imports.DreamFragment;
import app.model2.BaseHostPresenter;
import app.model2.EpgEvent2;
import app.ui.ProfilePreferences;

import de.zenrotec.dvbc.tv.player.R;

/**
 * Cursor adapter of the ListView lists (bouquet services, channel lists), which load their cursor
 * in a CursorLoadTask, and the event menu set-up shared by the guide views and the event popup.
 */
public abstract class ContextMenuHelper extends CursorAdapter {

	/**
	 * Shows the items of an event's menu that apply to it; searching the web needs a title. A
	 * null menu (no action mode open) is left alone.
	 */
	public static void prepareEventMenu(Object host, EpgEvent2 event, Menu menu, Context context, Object extra) {
		if (menu == null) {
			return;
		}
		MenuItem search = menu.findItem(R.id.menu_searchweb);
		if (search != null) {
			// Other menu items are left as the menu has them.
			search.setVisible(event != null && event.getTitle() != null);
		}
	}

	public final Context context;
	public final Activity activity;
	public final int layoutId;
	public final DreamFragment fragment;
	public final View listView;
	public final BaseListListener viewHelper;
	/**
	 * True on screens with a diagonal of at least 7 inches, as AppController.getScreenSizeInch
	 * reckons it.
	 */
	public final boolean largeGrid;

	/** Key of the stored scroll position. */
	public String tag = "";
	/**
	 * The running cursor load; startLoading is where subclasses start one.
	 */
	public AsyncTask loadTask;
	/**
	 * Compared with each row's event in updateSelection.
	 */
	public EpgEvent2 selectedEvent;

	public ContextMenuHelper(Context context, int layoutId, String[] columns, int[] viewIds, Activity activity, DreamFragment fragment, View listView, BaseListListener viewHelper) {
		// Starts without a cursor; flags 0 turns off the CursorAdapter's own requery on content
		// changes, so data arrives only through the load.
		super(context, null, 0);
		this.context = context;
		this.layoutId = layoutId;
		this.activity = activity;
		this.fragment = fragment;
		this.listView = listView;
		this.viewHelper = viewHelper;
		this.largeGrid = context != null && AppController.getScreenSizeInch(context) >= 7.0;
	}

	public abstract BaseHostPresenter createViewHolder(Cursor cursor, View view);

	public abstract int getMenuResId();

	/** Queries the cursor again and hands it over when done. */
	public void startLoading(int viewId) {
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(layoutId, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Clears the activated state of a reused row; subclasses call updateSelection to set it
		// again.
		view.setActivated(false);
	}

	/** The holder kept in the row's tag, made on the first bind. */
	public final BaseHostPresenter getViewHolder(Cursor cursor, View view) {
		Object holder = view.getTag();
		// A row whose tag is not a holder, such as a freshly inflated one, gets a new holder once;
		// reused rows keep theirs.
		if (!(holder instanceof BaseHostPresenter)) {
			holder = createViewHolder(cursor, view);
			view.setTag(holder);
		}
		return (BaseHostPresenter) holder;
	}

	/** Marks the row of the selected event. */
	public final void updateSelection(View view, EpgEvent2 event) {
		// Uses isSameEvent rather than identity, so a reloaded copy of the selected event is still
		// marked.
		view.setActivated(selectedEvent != null && selectedEvent.isSameEvent(event));
	}

	/** Selects the clicked row's event. */
	public boolean handleItemClick(View view, EpgEvent2 event) {
		selectedEvent = event;
		// Redraws the whole list so the previously marked row is cleared too.
		notifyDataSetChanged();
		return true;
	}

	public final void clearSelection() {
		selectedEvent = null;
		notifyDataSetChanged();
	}

	/**
	 * Puts the service's picon on the button when picons are on and one is stored. Returns false
	 * when there is none, so the caller shows its own icon.
	 */
	public final boolean bindServiceLogo(String serviceRef, String serviceName, ImageButton button, View label, int position, boolean click, boolean dark, boolean refresh, int size, BaseListListener helper) {
		AppController controller = AppController.getInstanceWithContext(context);
		// Picons are on unless the setting is turned off; hasPicon loads and caches the light
		// picon.
		if (!ProfilePreferences.getInstance().getBoolean2("check_usepicons", true) || !controller.hasPicon(serviceRef)) {
			return false;
		}
		// The dark or refreshed variant may still be missing even when the light one exists, so it
		// is checked again.
		Bitmap picon = controller.getPiconBitmap(serviceRef, dark, refresh);
		if (picon == null) {
			return false;
		}
		button.setImageBitmap(picon);
		return true;
	}
}
