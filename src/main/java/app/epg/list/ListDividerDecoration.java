/*
 * A DividerItemDecoration fixed to vertical orientation, using the platform's default divider
 * drawable.
 */
package app.epg.list;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/** A divider line between the rows of a vertical list. */
public final class ListDividerDecoration extends DividerItemDecoration {

	public ListDividerDecoration(Context context) {
		super(context, VERTICAL);
	}
}
