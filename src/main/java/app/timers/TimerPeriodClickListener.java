/*
 * Ties case number 23 to the shared pick-one dialog; all dialog handling is in
 * PickOneClickListener.
 */
package app.timers;

import android.content.Context;
import android.widget.TextView;

import app.ui.PickOneClickListener;

/** Opens a pick-one dialog for the edited timer's repeat period; DialogClickHandler 23 shows the pick in textView and stores it. */
public final class TimerPeriodClickListener extends PickOneClickListener {
	public TimerPeriodClickListener(Context context, int titleRes, String[] items, TextView textView) {
		super(context, titleRes, items, textView, 23);
	}
}
