package app.timers;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import app.ui.DialogClickHandler;

import de.zenrotec.dvbc.tv.player.R;

/** Opens a pick-one dialog for the edited timer's type; DialogClickHandler 22 shows the pick in textView and stores it. */
public final class TimerTypeClickListener implements View.OnClickListener {
	public final Context context;
	public final int titleRes;
	public final String[] items;
	public final TextView textView;

	public TimerTypeClickListener(Context context, int titleRes, String[] items, TextView textView) {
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
		builder.setAdapter(adapter, new DialogClickHandler(this, adapter, 22));
		builder.setPositiveButton(R.string.cancel, null);
		builder.create().show();
	}
}
