package app.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of a list item.
 */
public final class ItemViewHolder {

    /**
     * Plain holder with no behaviour; all three views start null until assigned.
     */
    public ImageView icon;
    public TextView title;
    public TextView subtitle;
}
