/*
 * Holds one list row's views along with its position, flags and column count as public fields,
 * with no behaviour of its own.
 */
package app.bouquet;

import android.widget.ImageButton;
import android.widget.TextView;

import app.model2.BaseHostPresenter;

public final class ListItemHolder implements BaseHostPresenter {
    public int position;
    public int flags;
    public int columnCount;
    public TextView title;
    public TextView subtitle;
    public ImageButton moveButton;
    public ImageButton editButton;
    public ImageButton deleteButton;
}
