/*
 * List adapter for stored search requests, built on ContextMenuHelper. The cursor comes from the
 * database's querySearchRequests, each row gets an empty BaseHostPresenter, and no context menu
 * resource is given.
 */
package app.search;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import app.epg.list.BaseListListener;
import app.epg.list.ContextMenuHelper;
import app.epg2.AppController;
import app.imports.DreamFragment;
import app.model2.BaseHostPresenter;


/** The stored search requests of the profile, loaded by a MultiModeTask (mode 4). */
public final class SearchRequestAdapter extends ContextMenuHelper {
    public final String query;
    public final BaseListListener listener;
    public final int viewId;
    public final View emptyView;

    public SearchRequestAdapter(Activity activity, DreamFragment fragment, ListView listView, BaseListListener listener, int viewId, View emptyView) {
        // The empty from and to arrays map no columns by themselves. The row layout is the
        // platform's single-line text item.
        super(activity, android.R.layout.simple_list_item_1, new String[0], new int[0], activity, fragment, listView, listener);
        // query is always SR here, whatever the caller passes.
        this.query = "SR";
        this.listener = listener;
        this.viewId = viewId;
        this.emptyView = emptyView;
    }

    public Cursor queryCursor() {
        // Each call runs a fresh query through the app controller's database.
        return AppController.getInstanceWithContext(context).database.querySearchRequests();
    }

    @Override
    public BaseHostPresenter createViewHolder(Cursor cursor, View view) {
        // Anonymous subclass with no members, so the holder keeps no views.
        return new BaseHostPresenter() {
        };
    }

    @Override
    public int getMenuResId() {
        // 0 is not a valid resource id, so no menu is given.
        return 0;
    }
}
