package autotimer;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import app.ui.DialogClickHandler;

import de.zenrotec.dvbc.tv.player.R;

/** Opens a pick-one dialog for the auto-timer's action (record or zap); DialogClickHandler 2 shows the pick in textView and stores it. */
public final class ActionTypeClickListener implements View.OnClickListener {
	public final Context context;
	public final int titleRes;
	public final String[] items;
	public final TextView textView;

	public ActionTypeClickListener(Context context, int titleRes, String[] items, TextView textView) {
		this.context = context;
		this.titleRes = titleRes;
		this.items = items;
		this.textView = textView;
	}

	@Override
	public final void onClick(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AppController.getInstanceWithContext(context).getDialogTheme());
		builder.setTitle(titleRes);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.dialog_select_item);
		adapter.addAll(items);
		builder.setAdapter(adapter, new DialogClickHandler(this, adapter, 2));
		builder.setPositiveButton(R.string.cancel, null);
		builder.create().show();
	}
}
