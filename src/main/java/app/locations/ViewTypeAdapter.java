/*
 * Abstract BaseAdapter base class exposing a shared default view type of 0.
 */
package app.locations;

import android.widget.BaseAdapter;

public abstract class ViewTypeAdapter extends BaseAdapter {
    public static final int defaultViewType;

    static {
        defaultViewType = 0;
    }
}
