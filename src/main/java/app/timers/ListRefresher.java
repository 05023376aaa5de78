package app.timers;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.epg2.AppController;
import app.ui.DialogClickHandler;
import app.ui.DialogClickListener;
import de.zenrotec.dvbc.tv.player.R;

/**
 * Asks for the minutes a timer starts before its event, or for none.
 */
public final class ListRefresher implements View.OnClickListener {
    public final TimerEditFragment editFragment;

    public ListRefresher(TimerEditFragment editFragment) {
        this.editFragment = editFragment;
    }

    @Override
    public void onClick(View view) {
        EditText editText = new EditText(editFragment.getActivity());
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(editFragment.getActivity(), AppController.getInstanceWithContext(editFragment.getActivity()).getDialogTheme())
                .setTitle(R.string.autotimer_offset_before)
                .setView(editText)
                .setPositiveButton(R.string.ok, new DialogClickHandler(this, editText, 24))
                .setNeutralButton(R.string.autotimer_no_offset_before, new DialogClickListener(this, 23))
                .show();
    }
}
