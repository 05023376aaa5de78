/*
 * Ties case number 22 to the shared pick-one dialog; all dialog handling is in
 * PickOneClickListener.
 */
package app.timers;

import android.content.Context;
import android.widget.TextView;

import app.ui.PickOneClickListener;

/** Opens a pick-one dialog for the edited timer's type; DialogClickHandler 22 shows the pick in textView and stores it. */
public final class TimerTypeClickListener extends PickOneClickListener {
	public TimerTypeClickListener(Context context, int titleRes, String[] items, TextView textView) {
		super(context, titleRes, items, textView, 22);
	}
}
