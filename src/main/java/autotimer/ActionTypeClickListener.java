/*
 * Opens the pick-one dialog for the auto-timer's action field, handing DialogClickHandler case 2.
 */
package autotimer;

import android.content.Context;
import android.widget.TextView;

import app.ui.PickOneClickListener;

/** Opens a pick-one dialog for the auto-timer's action (record or zap); DialogClickHandler 2 shows the pick in textView and stores it. */
public final class ActionTypeClickListener extends PickOneClickListener {
	public ActionTypeClickListener(Context context, int titleRes, String[] items, TextView textView) {
		super(context, titleRes, items, textView, 2);
	}
}
