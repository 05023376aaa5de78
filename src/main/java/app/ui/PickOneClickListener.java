/*
 * Base for text fields that are filled from a fixed list. A click builds a themed dialog over the
 * items, and a DialogClickHandler receives the adapter and this listener's case number so it knows
 * which subclass answered. Subclasses only supply the case number.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;

import de.zenrotec.dvbc.tv.player.R;

/** Opens a pick-one dialog of items; DialogClickHandler's case for the subclass shows the pick in textView and stores it. */
public class PickOneClickListener implements View.OnClickListener {
	public final Context context;
	public final int titleRes;
	public final String[] items;
	public final TextView textView;
	/**
	 * The case number is the only thing that tells DialogClickHandler which field this listener
	 * serves; ActionTypeClickListener passes 2 and SortClickListener passes 3.
	 */
	private final int handlerCase;

	/**
	 * The constructor is protected, so only subclasses or classes in this package can fix a case
	 * number.
	 */
	protected PickOneClickListener(Context context, int titleRes, String[] items, TextView textView, int handlerCase) {
		this.context = context;
		this.titleRes = titleRes;
		this.items = items;
		this.textView = textView;
		this.handlerCase = handlerCase;
	}

	@Override
	public final void onClick(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AppController.getInstanceWithContext(context).getDialogTheme());
		builder.setTitle(titleRes);
		// A new adapter is made on every click, so the dialog always lists the items array as it
		// is at that moment.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.dialog_select_item);
		adapter.addAll(items);
		builder.setAdapter(adapter, new DialogClickHandler(this, adapter, handlerCase));
		// The button's label is "cancel", and it has no listener, so pressing it only closes the
		// dialog.
		builder.setPositiveButton(R.string.cancel, null);
		builder.create().show();
	}
}
