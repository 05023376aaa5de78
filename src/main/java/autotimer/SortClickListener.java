/*
 * Opens the pick-one dialog for the auto-timer list's sort order, handing DialogClickHandler case
 * 3.
 */
package autotimer;

import android.content.Context;
import android.widget.TextView;

import app.ui.PickOneClickListener;

/** Opens a pick-one dialog for the auto-timer list's sort order; DialogClickHandler 3 shows the pick in textView and stores it. */
public final class SortClickListener extends PickOneClickListener {
	public SortClickListener(Context context, int titleRes, String[] items, TextView textView) {
		super(context, titleRes, items, textView, 3);
	}
}
