/*
 * Backs a ListView with the services of one bouquet, read from a database cursor; each row shows a
 * logo, the service name, its 1-based position and up and down buttons. The constructor starts a
 * CursorLoadTask on the app thread pool, which calls queryBouquetServices off the UI thread and
 * then hands the cursor back; startLoading repeats this after saving the scroll position. For each
 * row, bindView builds a Service2 through readServiceFromCursor, using column indexes that
 * createViewHolder caches in ListItemHolder. It then attaches RowClickListener (mode 0 for the
 * row, 1 for the logo) and PositionClickListener (0 up, 1 down, 2 position dialog).
 */
package app.bouquet;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import de.zenrotec.dvbc.tv.player.R;

import app.epg.list.BaseListListener;
import app.epg.list.ContextMenuHelper;
import app.epg2.AppController;
import app.imports.DreamFragment;
import app.model2.Bouquet;
import app.model2.EpgEvent2;
import app.model2.BaseHostPresenter;
import app.model2.Service2;
import app.ui.ProfilePreferences;

public final class BouquetDetailAdapter extends ContextMenuHelper {
    public final Bouquet bouquet;
    public final Drawable bouquetIcon;
    public final boolean clickable;
    public final TextView emptyView;
    public final Drawable markerIcon;

    /**
     * Both icons are resolved once from theme attributes; loading starts at once, so the list
     * shows no rows until the task's onPostExecute installs the cursor.
     */
    public BouquetDetailAdapter(final Activity activity, String[] columns, int[] viewIds, Activity hostActivity, DreamFragment fragment, final ListView listView, Bouquet bouquet, TextView emptyView, BaseListListener listListener) {
        super(activity, R.layout.listitem_bouquet, columns, viewIds, hostActivity, fragment, listView, listListener);
        this.tag = "BQ_DETAIL";
        this.bouquet = bouquet;
        this.clickable = true;
        this.emptyView = emptyView;
        this.bouquetIcon = AppController.getInstanceWithContext(activity).getDrawableFromAttr(R.attr.icon_bouquets_enabled);
        this.markerIcon = AppController.getInstanceWithContext(activity).getDrawableFromAttr(R.attr.icon_marker);
        this.loadTask = new CursorLoadTask(this, listView.getId());
        this.loadTask.executeOnExecutor(AppController.getInstanceWithContext(activity).getThreadPool(0));
    }

    /**
     * Runs on the load task's background thread; results are limited to this bouquet's rowId and
     * the active profile.
     */
    public final Cursor queryBouquetServices() {
        Context context = this.context;
        return AppController.getInstanceWithContext(context).database.getServices(this.bouquet.rowId, ProfilePreferences.getInstanceFor(context).getActiveProfileIfOther());
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        // In this holder, position and columnCount store the column indexes of servicename and
        // serviceref, not row numbers.
        ListItemHolder holder = (ListItemHolder) this.getViewHolder(cursor, view);
        Service2 service = (Service2) this.readServiceFromCursor(cursor, holder);
        view.setOnClickListener(new RowClickListener(this, view, service, 0));
        this.updateSelection(view, service);
        holder.title.setText(cursor.getString(holder.position));
        // Markers get a wider logo slot (220 in the large grid, 100 otherwise) and the marker
        // icon; other services try their own logo by reference and name, and fall back to the
        // bouquet icon when bindServiceLogo returns false.
        if (service.isMarker) {
            if (this.largeGrid) {
                holder.editButton.getLayoutParams().width = 220;
            } else {
                holder.editButton.getLayoutParams().width = 100;
            }

            holder.editButton.setImageDrawable(this.markerIcon);
        } else if (!this.bindServiceLogo(cursor.getString(holder.columnCount), cursor.getString(holder.position), holder.editButton, null, cursor.getPosition(), false, false, false, 0, this.viewHelper)) {
            holder.editButton.setImageDrawable(this.bouquetIcon);
        }

        holder.editButton.setOnClickListener(new RowClickListener(this, view, service, 1));
        // The up button appears only when pos is above 0, so the first row cannot be moved up.
        if (service.number > 0) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new PositionClickListener(this, service, 0));
        } else {
            holder.deleteButton.setVisibility(View.INVISIBLE);
        }

        // The down button is hidden on the last row: with 5 rows, pos 4 is not below 4.
        if (service.number < this.getCount() - 1) {
            holder.moveButton.setVisibility(View.VISIBLE);
            holder.moveButton.setOnClickListener(new PositionClickListener(this, service, 1));
        } else {
            holder.moveButton.setVisibility(View.INVISIBLE);
        }

        holder.subtitle.setVisibility(View.VISIBLE);
        // Shows pos as a 1-based number, so pos 0 is shown as "1".
        holder.subtitle.setText("" + (service.number + 1));
        holder.subtitle.setOnClickListener(new PositionClickListener(this, service, 2));
    }

    @Override
    public final void startLoading(int viewId) {
        ListView listView = (ListView) this.listView;
        String tag = this.tag;
        // Saves the scroll position first, so that applyCursor can restore it through
        // getStoredPosition after the reload.
        DreamFragment.savePosition(listView, tag);
        this.loadTask = new CursorLoadTask(this, viewId);
        this.loadTask.executeOnExecutor(AppController.getInstanceWithContext(this.context).getThreadPool(0));
    }

    @Override
    public final BaseHostPresenter createViewHolder(Cursor cursor, View view) {
        ListItemHolder holder = new ListItemHolder();
        // View lookups and the name and reference column indexes are set only when a view is
        // given; the pos index is set in every case.
        if (view != null) {
            holder.title = (TextView) view.findViewById(R.id.eventNameLabel);
            holder.subtitle = (TextView) view.findViewById(R.id.textViewPosition);
            holder.editButton = (ImageButton) view.findViewById(R.id.imageButtonLogo);
            // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the
            // column.
            holder.position = cursor.getColumnIndexOrThrow("servicename");
            holder.columnCount = cursor.getColumnIndexOrThrow("serviceref");
            holder.deleteButton = (ImageButton) view.findViewById(R.id.imageButtonUp);
            holder.moveButton = (ImageButton) view.findViewById(R.id.imageButtonDown);
        }

        holder.flags = cursor.getColumnIndexOrThrow("pos");
        return holder;
    }

    @Override
    public final int getMenuResId() {
        return R.menu.menu_actionbar_bouquet_detail;
    }

    @Override
    public final boolean handleItemClick(View view, EpgEvent2 event) {
        // clickable is set to true in the only constructor, so clicks are always passed on to the
        // base class.
        if (this.clickable) {
            super.handleItemClick(view, event);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a new Service2 from the cursor's current row; number comes from the pos column and
     * drives both the button visibility in bindView and the target slot in PositionClickListener.
     */
    public final EpgEvent2 readServiceFromCursor(Cursor cursor, BaseHostPresenter rowHolder) {
        Service2 service = new Service2();
        ListItemHolder holder = (ListItemHolder) rowHolder;
        service.setTitle(cursor.getString(holder.position));
        service.setServiceRef(cursor.getString(holder.columnCount));
        service.number = cursor.getInt(holder.flags);
        int rowId = this.bouquet.rowId;
        return service;
    }
}
